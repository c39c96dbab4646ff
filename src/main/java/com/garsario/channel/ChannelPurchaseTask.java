/*
 * Sends one purchase SMS on a worker thread and records the payment. The body is the channel
 * header, plus prefix, suffix and detail unless the channel is simple. After a successful send it
 * adds the price unit to both halves of the entry under key "0" in LTSMS.costTable, saves the
 * record and increments sentCount. In every case it then switches the canvas to the result screen.
 */
package com.garsario.channel;

import java.util.Hashtable;

final class ChannelPurchaseTask implements Runnable {

	private ChannelCanvas canvas;

	ChannelPurchaseTask(ChannelCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		StringBuffer sb = new StringBuffer();

		sb.append(ChannelCanvas.channelInfo.getHeader());
		if (!ChannelCanvas.channelInfo.isSimple()) {
			sb.append(ChannelCanvas.channelInfo.getPrefix());
			sb.append(ChannelCanvas.channelInfo.getSuffix());
			sb.append(ChannelCanvas.channelInfo.getDetail());
		}
		ChannelCanvas.sendSmsMessage(ChannelCanvas.channelInfo
				.getNumber(),sb.toString());

		if (ChannelCanvas.sendResult == 0) {
			int idx = 0;
			int deltaCurrent = ChannelCanvas.channelInfo.getPriceUnit();
			int deltaTotal = deltaCurrent;
			if (LTSMS.costTable == null) {
				LTSMS.costTable = new Hashtable(); // <String (index),
													// String
													// (curCost|totalCost)>
			}
			String param = (String) LTSMS.costTable
					.get(String.valueOf(idx));
			int curCost = 0;
			int totalCost = 0;
			if (param != null) {
				int index = param.indexOf("|");
				curCost = Integer.parseInt(param.substring(0, index));
				totalCost = Integer.parseInt(param
						.substring(param.indexOf("|") + 1));
			}
			// With unit 200, "200|400" becomes "400|600"; a missing entry starts from "0|0".
			LTSMS.costTable.put(String.valueOf(idx),
					new StringBuffer().append(
							String.valueOf(curCost + deltaCurrent)).append("|")
							.append(String.valueOf(totalCost + deltaTotal))
							.toString());
			RmsStore.saveRecord("RMS_LT_SMS", 1);

			ChannelCanvas.sentCount++;
		}

		canvas.screenState = ChannelCanvas.SCREEN_SMS_RESULT;

	}

}
