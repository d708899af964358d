package com.alrolix.supervise.gty;

/**
 * An activity that hosts {@link BaseFragment}s and owns their title.
 */
public interface IFragmentHost {
    void addFragment(BaseFragment fragment);

    void removeFragment(BaseFragment fragment);

    void setTitle(CharSequence title);

    CharSequence getHostTitle();
}
