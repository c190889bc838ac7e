/*
 * Click callback of the island adapters. The adapters call the one-argument form first, then the
 * two-argument form with the item's adapter position.
 */
package com.talvelor.services;

import com.talvelor.entity.Notification;

public interface NotificationListener {

    void onItemClicked(Notification notifi);

    void onItemClicked(Notification notifi, int index);
}
