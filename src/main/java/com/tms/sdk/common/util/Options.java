/*
 * Holds eight boolean flags, set once from Options.Builder and exposed only through getters. Flags
 * A–D carry the chosen values, with defaults false, false, true and true. Flags E–H record whether
 * setOptionA–D was called on the builder, so a caller can tell an explicit choice from a default.
 * For example, new Builder().setOptionC(true).build() gives getOptionC() true, the same as the
 * default, but getOptionG() true, while getOptionH() stays false.
 */
package com.tms.sdk.common.util;

/**
 * 속성값
 */
public class Options {

    private boolean optionA = false;
    private boolean optionB = false;
    private boolean optionC = true;
    private boolean optionD = true;

    private boolean optionE = false;
    private boolean optionF = false;
    private boolean optionG = false;
    private boolean optionH = false;

    public Options(Builder builder) {

        optionA = builder.optionA;
        optionB = builder.optionB;
        optionC = builder.optionC;
        optionD = builder.optionD;

        // E, F, G and H pair with A, B, C and D in that order. The field initializers above are
        // always overwritten here.
        optionE = builder.optionASet;
        optionF = builder.optionBSet;
        optionG = builder.optionCSet;
        optionH = builder.optionDSet;
    }

    public boolean getOptionD() {
        return optionD;
    }

    public boolean getOptionH() {
        return optionH;
    }

    public boolean getOptionC() {
        return optionC;
    }

    public boolean getOptionG() {
        return optionG;
    }

    public boolean getOptionB() {
        return optionB;
    }

    public boolean getOptionF() {
        return optionF;
    }

    public boolean getOptionA() {
        return optionA;
    }

    public boolean getOptionE() {
        return optionE;
    }

    public static class Builder {

        private boolean optionA = false;
        private boolean optionB = false;
        private boolean optionC = true;
        private boolean optionD = true;

        private boolean optionASet = false;
        private boolean optionBSet = false;
        private boolean optionCSet = false;
        private boolean optionDSet = false;

        /**
         * Each call copies the builder's current state, so later setter calls don't change Options
         * already built.
         */
        public Options build() {
            return new Options(this);
        }

        public Builder setOptionD(boolean d) {
            this.optionD = d;
            this.optionDSet = true;
            return this;
        }

        public Builder setOptionC(boolean c) {
            this.optionC = c;
            this.optionCSet = true;
            return this;
        }

        public Builder setOptionB(boolean b) {
            this.optionB = b;
            this.optionBSet = true;
            return this;
        }

        public Builder setOptionA(boolean a) {
            this.optionA = a;
            this.optionASet = true;
            return this;
        }
    }

}
