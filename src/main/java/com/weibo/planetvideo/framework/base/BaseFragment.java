/*
 * Fragment base that, after the normal destroy, asks InputMethodLeakFixer to clear input-method
 * references held for the host activity.
 */
package com.weibo.planetvideo.framework.base;

import com.weibo.planetvideo.fragment.support.SupportFragment;
import com.weibo.planetvideo.framework.utils.InputMethodLeakFixer;

/**
 * 应用基础Fragment类，所有应用的Fragment从这继承
 */
public abstract class BaseFragment extends SupportFragment {
    @Override
    public void onDestroy() {
        super.onDestroy();
        InputMethodLeakFixer.clearInputMethodLeaks(getActivity());
    }
}
