/*
 * Worker that builds a crash record from its arguments and, depending on the upload mode, either
 * submits it through the owning CrashHandler or only saves it locally.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.CrashSender;
import com.testin.agent.util.DeviceUtil;

class CrashReportThread extends Thread{
	final CrashHandler owner;
	private final int type;
	private final String title;
	private final String content;
	CrashReportThread(CrashHandler owner,int type,String title,String content){
		this.owner=owner;
		this.type=type;
		this.title=title;
		this.content=content;
	}
	
	@Override
	public void run() {
		CrashRecord crash = CrashSender.createRecord(owner.context, type, 10, "",title,content);
		switch (DeviceUtil.getUploadMode(owner.context)) {
		// In mode 0 submitRecord uploads the record and sets owner.reported itself.
		case 0:

			owner.submitRecord(crash);

			break;
		case 1:
			try {
				CrashSender.saveRecord(owner.context, crash);
			} catch (Exception e) {
				CrashHandler.reportException(e);
			} finally {
				// Set even when saving fails, so that reportSync stops waiting.
				owner.reported = true;
			}
			break;
		default:
			break;
		}
		super.run();
	}

}
