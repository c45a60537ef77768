/*
 * Creates the editable video page fragment from a caller's bundle, which becomes its arguments,
 * and supplies an EditablePresenter as the page that the base page fragment shows.
 */
package com.weibo.planetvideo.editable.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.editable.presenter.EditablePresenter;

public class EditableFragment extends BasePageFragment {


    public static EditableFragment newInstance(Bundle bundle) {
        EditableFragment fragment = new EditableFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new EditablePresenter(this);
    }
}
