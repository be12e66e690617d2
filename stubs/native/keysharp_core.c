/*
 * Stand-in for the AppIron SDK's crypto core (libKeySharp_Android_Core.so), which no registry
 * serves. The Java code only loads it (System.loadLibrary before the JNI library); it calls
 * nothing in it, so it is empty apart from this marker. Built by pom.xml (exec-maven-plugin, gcc).
 */
const char keysharp_android_core_stand_in[] = "stand-in: refuses everything, holds no keys";
