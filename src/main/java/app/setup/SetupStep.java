/*
 * Source-retained annotation that marks int values as setup steps. Its constants STEP_0 through
 * STEP_27 equal their own numbers. Because it is dropped at compile time, callers pass plain ints
 * at runtime.
 */
package app.setup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SetupStep {

    int STEP_0  = 0;
    int STEP_1  = 1;
    int STEP_2  = 2;
    int STEP_3  = 3;
    int STEP_4  = 4;
    int STEP_5  = 5;
    int STEP_6  = 6;
    int STEP_7  = 7;
    int STEP_8  = 8;
    int STEP_9  = 9;
    int STEP_10 = 10;
    int STEP_11 = 11;
    int STEP_12 = 12;
    int STEP_13 = 13;
    int STEP_14 = 14;
    int STEP_15 = 15;
    int STEP_16 = 16;
    int STEP_17 = 17;
    int STEP_18 = 18;
    int STEP_19 = 19;
    int STEP_20 = 20;
    int STEP_21 = 21;
    int STEP_22 = 22;
    int STEP_23 = 23;
    int STEP_24 = 24;
    int STEP_25 = 25;
    int STEP_26 = 26;
    int STEP_27 = 27;
}
