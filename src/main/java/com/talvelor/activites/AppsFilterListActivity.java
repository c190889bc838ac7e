/*
 * The apps list screen of AppsListActivity for the apps whose notifications are kept off the
 * island: the checked packages are stored with SPUtil.setSelectedFilterPkg and read back by
 * SPUtil.getSelectedFilterPkg (MAccessibilityService.isFilterPkgFound drops their notifications).
 */
package com.talvelor.activites;

import cn.com.jalrenia.issland.R;
import cn.com.jalrenia.issland.util.SPUtil;

import com.talvelor.entity.AppPackageList;

public class AppsFilterListActivity extends AppsListActivity {

    @Override
    protected int getTitleRes() {
        return R.string.select_apps_to_stop_showing_on_dynamic_island;
    }

    @Override
    protected AppPackageList getSavedList() {
        return SPUtil.getSelectedFilterPkg(this);
    }

    @Override
    protected void saveList(AppPackageList appPackageList) {
        SPUtil.setSelectedFilterPkg(this, appPackageList);
    }
}
