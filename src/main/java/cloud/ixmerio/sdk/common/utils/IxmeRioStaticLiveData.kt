/*
 * Holds a value only briefly: writes made with no active observer are dropped, and observers skip
 * null and then clear the value, at once or after a delay, so it is not replayed.
 */
package cloud.ixmerio.sdk.common.utils

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IxmeRioStaticLiveData<T>() : MutableLiveData<T>(null) {
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer {
            it?.let {
                observer.onChanged(it)
                setValue(null)
            }
        })
    }

    fun observe(owner : LifecycleOwner, delayMillis : Long, observer : Observer<in T>){
        super.observe(owner, Observer {
            it?.let {
                observer.onChanged(it)
                // Until the delay ends the value is still held and can reach observers that attach
                // or become active.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(delayMillis)
                    reset()
                }
            }
        })
    }



    override fun setValue(value: T?) {
        // With no active observer the value is discarded, not stored for later delivery.
        if (!hasActiveObservers()) {
            return
        }
        super.setValue(value)
    }
    override fun postValue(value: T?) {
        if (!hasActiveObservers()) {
            return
        }
        super.postValue(value)
    }
    /**
     * Clears without the active-observer check, using setValue on the main thread and postValue
     * elsewhere, since setValue must not be called off the main thread.
     */
    fun reset(){
        if(Looper.myLooper() == Looper.getMainLooper()){
            super.setValue(null)
        }else {
            super.postValue(null)
        }
    }
}
