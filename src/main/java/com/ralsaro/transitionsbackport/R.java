package com.ralsaro.transitionsbackport;

public final class R
{

    public static final class attr
    {

        public static final int duration = 0x7f010002;
        public static final int fadingMode = 0x7f010051;
        public static final int fromScene = 0x7f010108;
        public static final int interpolator = 0x7f010004;
        public static final int startDelay = 0x7f010106;
        public static final int targetId = 0x7f01010b;
        public static final int toScene = 0x7f010109;
        public static final int transition = 0x7f010107;
        public static final int transitionOrdering = 0x7f01010a;
    }


    public static final class id
    {

        public static final int current_scene;
        public static final int fade_in = 0x7f0d001a;
        public static final int fade_in_out = 0x7f0d001b;
        public static final int fade_out = 0x7f0d001c;
        public static final int sequential = 0x7f0d0036;
        public static final int together = 0x7f0d0037;

        static
        {
            current_scene = 0x7f0d0005;
        }

    }


    public static final class styleable
    {

        public static final int Animator[] = {
            0x7f010004
        };
        public static final int Fade[] = {
            0x7f010051
        };

        public static final int Transition[] = {
            0x7f010002, 0x7f010004, 0x7f010106
        };
        public static final int TransitionManager[] = {
            0x7f010107, 0x7f010108, 0x7f010109
        };
        public static final int TransitionSet[] = {
            0x7f01010a
        };
        public static final int TransitionTarget[] = {
            0x7f01010b
        };
        public static final int Animator_interpolator = 0;
        public static final int Fade_fadingMode = 0;
        public static final int Transition_duration = 0;
        public static final int Transition_interpolator = 1;
        public static final int Transition_startDelay = 2;
        public static final int TransitionManager_fromScene = 1;
        public static final int TransitionManager_toScene = 2;
        public static final int TransitionManager_transition = 0;
        public static final int TransitionSet_transitionOrdering = 0;
        public static final int TransitionTarget_targetId = 0;
    }
}
