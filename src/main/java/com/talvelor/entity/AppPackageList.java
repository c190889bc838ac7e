/*
 * A list of chosen apps, stored as Gson JSON by SPUtil (the call apps and the filtered apps). The
 * list is never null, so readers may iterate it directly.
 */
package com.talvelor.entity;

import java.util.ArrayList;
import java.util.List;

public class AppPackageList {
    public List<AppDetail> appDetailList = new ArrayList<>();
}
