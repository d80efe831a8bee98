/*
 * Shows two tabs, enjoyed services and the service record, switched by a radio group with an
 * underline under the active tab. Each tab is a fragment created on first use and added under a
 * fixed tag. On a recreate, onCreate picks the fragments back up by those tags, so they are not
 * added twice. Every switch hides every known fragment, then adds or shows the chosen one,
 * refreshes it, and commits in one transaction.
 */
package com.lanvofen.android.ym.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.fragment.EnjoyedServiceFragment;
import com.lanvofen.android.ym.fragment.ServiceRecorderFragment;
import com.lanvofen.android.ym.view.MultiLayoutRadioGroup;
import com.lanvofen.android.quavator.BaseFragment;
import com.lanvofen.android.quavator.BaseFragmentActivity;

public class MyServerActivity extends BaseFragmentActivity {

    /**
     * Null until first shown, or until restored from the fragment manager; changeFragment relies
     * on null to mean "not yet added".
     */
    BaseFragment enjoyedSeviceFragment;
    BaseFragment servicRecorderFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myserver);
        // After a recreate the fragment manager has put back the fragments added before.
        enjoyedSeviceFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("enjoyed_service");
        servicRecorderFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("service_recorder");
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.my_service);
        findViewById(R.id.back_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
        initHomePage();
    }

    private void initHomePage() {
        final ImageView enjoyed_service_bottom_line = (ImageView) findViewById(R.id.enjoyedservice_bottom_line);
        final ImageView service_recorder_bottom_line = (ImageView) findViewById(R.id.service_recorder_bottom_line);
        MultiLayoutRadioGroup choice_group_ll = (MultiLayoutRadioGroup) findViewById(R.id.choice_group_ll);
        choice_group_ll
                .setOnCheckedChangeListener(new MultiLayoutRadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            MultiLayoutRadioGroup group, int checkedId) {
                        if (checkedId == R.id.enjoyedservice_btn) {
                            enjoyed_service_bottom_line.setVisibility(View.VISIBLE);
                            service_recorder_bottom_line.setVisibility(View.INVISIBLE);
                            changeFragment(1);
                        } else if (checkedId == R.id.service_recorder_btn) {
                            enjoyed_service_bottom_line.setVisibility(View.INVISIBLE);
                            service_recorder_bottom_line.setVisibility(View.VISIBLE);
                            changeFragment(2);
                        }
                    }
                });
        // Selects the first tab at start; the listener is set above, so this selection can load
        // its fragment.
        choice_group_ll.check(R.id.enjoyedservice_btn);
    }

    /**
     * Position 1 is enjoyed services and 2 is the service record; any other value only hides both
     * fragments.
     */
    private void changeFragment(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hiding first means only the fragment shown below is visible once the transaction
        // commits.
        hideFragments(transaction);

        switch (position) {
            case 1:
                if (enjoyedSeviceFragment == null) {
                    enjoyedSeviceFragment = new EnjoyedServiceFragment();
                    transaction.add(R.id.fragment_layout, enjoyedSeviceFragment, "enjoyed_service");
                } else {
                    transaction.show(enjoyedSeviceFragment);
                }
                // Refreshes on every switch, whether the fragment is new or shown again.
                enjoyedSeviceFragment.frushUI();
                break;
            case 2:
                if (servicRecorderFragment == null) {
                    servicRecorderFragment = new ServiceRecorderFragment();
                    transaction.add(R.id.fragment_layout, servicRecorderFragment, "service_recorder");
                } else {
                    transaction.show(servicRecorderFragment);
                }
                servicRecorderFragment.frushUI();
                break;
        }
        transaction.commit();
    }

    /**
     * Hides only fragments that exist; a null one has never been added and has nothing to hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (enjoyedSeviceFragment != null) {
            transaction.hide(enjoyedSeviceFragment);
        }
        if (servicRecorderFragment != null) {
            transaction.hide(servicRecorderFragment);
        }
    }

}
