/*
 * Runs on a worker thread to check the billing channel and decide where the payment screen goes
 * next. It calls ChannelInfo.checkConnection and maps a SecurityException to the no-network
 * status. It then accepts only channel types "1" and "3" with a non-zero price unit. On success it
 * computes how many messages are needed and already sent, caches the channel in RmsStore and shows
 * the confirm screen.
 */
package com.garsario.channel;

final class ChannelCheckTask implements Runnable {

    private ChannelCanvas canvas;

    /**
     * Passed as the first argument of checkConnection; startInit runs one task with each value.
     */
    private boolean isPrimary;

    ChannelCheckTask(ChannelCanvas canvas, boolean isPrimary) {
        this.canvas = canvas;
        ChannelCanvas.resetLinkFlag(false);
        this.isPrimary = isPrimary;
    }

    public final void run() {
        boolean success = false;

        // 检查网络连接
        try {
            success = ChannelCanvas.channelInfo.checkConnection(isPrimary, false);
        } catch (SecurityException ex) {
            // Failed to access the network.
            success = false;
            ChannelCanvas.setStatus(canvas, ChannelCanvas.getNoNetworkState());
        }

        // 检查通道信息
        if (success) {
            if (ChannelCanvas.channelInfo == null
                    || ChannelCanvas.channelInfo.getChannelType() == null) {
                success = false;
                ChannelCanvas.setStatus(canvas, ChannelCanvas.getFailedState());

            } else if (ChannelCanvas.channelInfo.getChannelType().equals("1")
                    || ChannelCanvas.channelInfo.getChannelType().equals("3")) {
                if (ChannelCanvas.channelInfo.getPriceUnit() == 0) {
                    success = false;
                    ChannelCanvas.setStatus(canvas, ChannelCanvas
                            .getFailedState());
                }
            } else {
                // Any other channel type sets the ready status, which shows the channel's text
                // instead of a purchase.
                success = false;
                ChannelCanvas.setStatus(canvas, ChannelCanvas.getReadyState());
            }
        }

        // 通道准备就绪
        if (success) {
            // 得到所需发送的短信条数
            ChannelCanvas.requiredCount = ChannelCanvas.totalPrice
                    / ChannelCanvas.channelInfo.getPriceUnit();
            // With totalPrice 600 and price unit 200, 3 messages are needed; totalPrice 100 with
            // unit 200 gives 0, which is raised to 1.
            ChannelCanvas.requiredCount = (ChannelCanvas.requiredCount > 0) ? ChannelCanvas.requiredCount
                    : 1;

            // 加载计费记录
            RmsStore.loadRecord("RMS_LT_SMS", 1);
            // Restores progress from the saved current cost: a cost of 400 at unit 200 means 2
            // messages already sent.
            ChannelCanvas.sentCount = LTSMS.getCurCost(0)
                    / ChannelCanvas.channelInfo.getPriceUnit();

            // 缓存可用的计费通道
            ChannelInfo info = ChannelCanvas.channelInfo;
            if (info != null && info.getPriceUnit() != 0
                    && info.getChannelType() != null
                    && (info.getChannelType().equals("1")
                            || info.getChannelType().equals("3"))) {
                RmsStore.savedChannel = info;
                RmsStore.saveRecord("RMS_LT_CHANNEL", 1);
            }

            canvas.screenState = ChannelCanvas.SCREEN_SMS_CONFIRM;

        } else {
            // Only moves off loading, so a failure never undoes a confirm screen already set by
            // the other task.
            if (canvas.screenState == ChannelCanvas.SCREEN_LOADING) {
                canvas.screenState = ChannelCanvas.SCREEN_CONNECTING;
            }
        }
    }
}
