/*
 * Hosts one fragment chosen by the intent action and passes Back presses and activity results to
 * it. onCreate looks the action up among the listed annotated classes, creates the fragment
 * through its no-argument constructor, and finishes when nothing matches. Fragments add and remove
 * themselves through addFragment and removeFragment; other handlers register through
 * registerResponseor. These two lists decide who sees Back and who sees onActivityResult.
 */
package com.alrolix.supervise.gty;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.alrolix.supervise.gty.fragment.NewPolluterFragment;
import com.alrolix.supervise.gty.fragment.SelectPersonFragment;
import com.alrolix.supervise.gty.fragment.SelectPolluterFragment;
import com.alrolix.supervise.gty.fragment.SelectRegionFragment;
import com.alrolix.supervise.gty.fragment.SuperviseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the fragment whose {@link FragmentAction} names the starting intent's action. The intent's
 * extras become the fragment's arguments; Back and the toolbar's home go to the fragments first, and
 * activity results go to the registered {@link IOnResultable}s and to the added fragments that are one.
 */
public class FragmentHostActivity extends AbsCompatActivity implements IFragmentHost, IOnResultHolder {

    /** Android cannot scan classes, so the fragments that carry a {@link FragmentAction} are listed here. */
    private static final Class<?>[] FRAGMENTS = {SuperviseFragment.class, StatisticFragment.class,
            LawManualFragment.class, LawManualListFragment.class, ImageBrowserFragment.class,
            ImageShowFragment.class, SelectRegionFragment.class, SelectPolluterFragment.class,
            SelectPersonFragment.class, NewPolluterFragment.class};

    private final List<BaseFragment> mFragments = new ArrayList<>();
    private final List<IOnResultable> mResponseors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState != null) {
            // Without this return, each re-creation would add a second copy of the fragment.
            return;
        }
        // A null or unknown action matches no class, so the activity closes without showing
        // anything.
        Class<?> fragmentClass = findFragmentClass(getIntent().getAction());
        if (fragmentClass == null) {
            finish();
            return;
        }
        try {
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            Bundle args = getIntent().getExtras();
            // A fragment started without extras gets an empty Bundle, so its arguments are never
            // null.
            fragment.setArguments(args == null ? new Bundle() : args);
            getFragmentManager().beginTransaction().add(getContainerId(), fragment).commit();
        } catch (ReflectiveOperationException e) {
            // A listed class that cannot be created is rethrown as an unchecked error, which ends
            // onCreate.
            throw new IllegalStateException("Cannot create " + fragmentClass.getName(), e);
        }
    }

    static Class<?> findFragmentClass(String action) {
        // The first class in array order whose action matches wins, so a duplicated action always
        // resolves to the earlier entry.
        for (Class<?> cls : FRAGMENTS) {
            FragmentAction fa = cls.getAnnotation(FragmentAction.class);
            if (fa != null && fa.action().equals(action)) {
                return cls;
            }
        }
        return null;
    }

    @Override
    public void addFragment(BaseFragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public void removeFragment(BaseFragment fragment) {
        mFragments.remove(fragment);
    }

    @Override
    public CharSequence getHostTitle() {
        CharSequence title = mToolbar == null ? null : mToolbar.getTitle();
        // The toolbar title is preferred; the activity title is used when there is no toolbar or
        // it has no title.
        return title == null ? getTitle() : title;
    }

    @Override
    public void registerResponseor(IOnResultable responseor) {
        // A handler registered twice is kept once, so it is never asked twice for the same result.
        if (!mResponseors.contains(responseor)) {
            mResponseors.add(responseor);
        }
    }

    @Override
    public void unregisterResponseor(IOnResultable responseor) {
        mResponseors.remove(responseor);
    }

    @Override
    public void onBackPressed() {
        // The fragment added last is asked first.
        for (int i = mFragments.size() - 1; i >= 0; i--) {
            BaseFragment fragment = mFragments.get(i);
            // Hidden fragments are skipped. The first fragment that consumes the key stops the
            // search; if none does, the activity handles Back.
            if (fragment.isVisible() && fragment.onBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home button takes the same route, so fragments can intercept it as
            // well.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Working on a copy lets handlers unregister inside handleResult without breaking the
        // loop. Registered handlers are asked first, then fragments that are not already among
        // them.
        List<IOnResultable> handlers = new ArrayList<>(mResponseors);
        for (BaseFragment fragment : mFragments) {
            if (fragment instanceof IOnResultable && !handlers.contains(fragment)) {
                handlers.add((IOnResultable) fragment);
            }
        }
        for (IOnResultable handler : handlers) {
            if (handler.handleResult(requestCode, resultCode, data)) {
                // The first handler that returns true consumes the result, and super runs only
                // when none does.
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
