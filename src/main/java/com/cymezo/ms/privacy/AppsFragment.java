/*
 * One page of the app lock list, built for type 0, installed launchable apps not yet locked, or
 * type 1, the stored locked apps, from the "TYPE" argument that newInstance sets. onCreateView
 * loads the locked list from AppManager, fills an AppsAdapter wrapped in an alpha-in animation
 * adapter, and shows a no-apps message when the page is empty. The host must implement
 * IAppListener: onAttach checks this, and because it runs before onCreateView the listener is
 * ready to hand to the adapter. add lets a caller push an app into an already built page.
 */
package com.cymezo.ms.privacy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.cymezo.ms.R;
import com.cymezo.ms.dbman.AppManager;
import com.cymezo.ms.models.App;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

public class AppsFragment extends Fragment {
    AppsAdapter adapter;
    IAppListener iAppListener;
    TextView txt_no_apps;


    /**
     * This defines the lock/un-lock state we will be operating on or in other words the state of the adapter
     */

    int type;


    /**
     * Create a new instance of this app lock view passing the type to know if it is locked fragment or un-locked fragment
     * @param type the state of the applications
     * @return this fragment
     */
    public static AppsFragment newInstance(int type) {
        AppsFragment fragment = new AppsFragment();
        Bundle args = new Bundle();
        // Stored in the arguments bundle so the type survives the fragment being recreated and is
        // read back in onCreate.
        args.putInt("TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0, the unlocked page, when no type was given.
        type = getArguments().getInt("TYPE", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_lock, container, false);

        // load the views from the inflated layout
        txt_no_apps = view.findViewById(R.id.txt_no_apps);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        //configure the layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new SlideInLeftAnimator(new OvershootInterpolator(1f)));

        // Loaded for both pages: type 0 uses it to leave out locked apps, type 1 shows it.
        List<App> locked = AppManager.getInstance(getContext()).loadAll();

        switch (type) {
            case 0:
                adapter = new AppsAdapter(getContext(), new ArrayList<App>(), type);
                AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
                alphaInAnimationAdapter.setDuration(1000);
                recyclerView.setAdapter(alphaInAnimationAdapter);

                //getting all installed application in the OS
                PackageManager pm = getContext().getPackageManager();
                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

                for (ApplicationInfo packageInfo : packages) {
                    // Only packages with a launcher intent are listed; verify then drops those
                    // already locked.
                    if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                        if (!verify(packageInfo.packageName, locked)) {
                            // Each app goes in at the top, so the page ends in reverse of
                            // getInstalledApplications order.
                            adapter.add(new App(null,packageInfo.packageName));
                        }
                    }
                }

                if (adapter.getItemCount() == 0) {
                    txt_no_apps.setText(R.string.no_installed_apps);
                    txt_no_apps.setVisibility(View.VISIBLE);
                }
                break;
            case 1:

                adapter = new AppsAdapter(getContext(), new ArrayList<App>(), type);
                AlphaInAnimationAdapter aa = new AlphaInAnimationAdapter(adapter);
                aa.setDuration(1000);
                recyclerView.setAdapter(aa);
                aa.notifyDataSetChanged();

                if (locked.size() == 0) {
                    txt_no_apps.setText(R.string.no_locked_apps);
                    txt_no_apps.setVisibility(View.VISIBLE);
                } else
                    adapter.apps = locked;
                break;

        }

        // register the adapter to the interface we use to communicate with
        // the parent activity for events that require it, such as lock button clicks
        if (iAppListener != null)
            adapter.iAppListener = iAppListener;
        return view;
    }

    public void add(App app) {
        // Needs onCreateView to have run, since both txt_no_apps and adapter are set there.
        txt_no_apps.setVisibility(View.GONE);
        adapter.add(app);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive lock button events.
        if (!(context instanceof IAppListener)) {
            throw new RuntimeException(context.toString() + " must implement IAppListener");
        }
        iAppListener = (IAppListener) context;
    }

    public interface IAppListener{
        void add(App app, int type);
    }


    /**
     * Linear search by package name. Example: with locked apps "a" and "b", verify("b", locked)
     * returns true and verify("c", locked) returns false.
     */
    public boolean verify(String app, List<App> locked) {
        for (App ap: locked
                ) {
            if (ap.getPackageName().contentEquals(app)){
                return true;
            }
        }

        return false;
    }
}
