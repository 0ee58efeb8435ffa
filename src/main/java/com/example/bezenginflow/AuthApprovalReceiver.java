/*
 * Handles the approve and reject buttons of the login approval notification. It drops intents that
 * lack an action or token and cancels the notification named by notif_id, which defaults to 1002.
 * It then passes the decision and token to an ApprovalTask run on a new ApprovalThread, so
 * onReceive returns without waiting for it.
 */
package com.example.bezenginflow;

import android.app.NotificationManager;

import unnamed.ApprovalThread;
import unnamed.ApprovalTask;

public final class AuthApprovalReceiver extends android.content.BroadcastReceiver {
    public static final int RESERVED;

    static {
        RESERVED = 0;
    }

    @Override
    public final void onReceive(android.content.Context context, android.content.Intent intent) {
        String action = intent.getAction();
        if (action == null) return;

        String token = intent.getStringExtra("request_token");
        if (token == null) return;

        int notifId = intent.getIntExtra("notif_id", 1002);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifId);

        // Onay veya ret isteği ayrı bir thread'de işlenir
        boolean isApprove = action.equals("com.bezengin.bezenginflow.ACTION_APPROVE");
        new ApprovalThread(new ApprovalTask(context, isApprove, notificationManager, notifId, token)).start();
    }
}
