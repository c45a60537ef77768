package com.weibo.planetvideo.fragment.anim;

/**
 * Animation resources for a fragment transaction: enter, exit, popEnter and popExit, in the order
 * FragmentTransaction.setCustomAnimations takes them. 0 means no animation.
 */
public class FragmentAnimArgs {

    public final int enter;
    public final int exit;
    public final int popEnter;
    public final int popExit;

    public FragmentAnimArgs(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }
}
