/*
 * Catches uncaught exceptions, turns the stack trace into a crash record and tries to upload it
 * before passing the crash to the handler that was installed earlier. reportSync starts a
 * CrashReportThread and sleeps in 1 ms steps until the shared reported flag is true; the thread
 * either saves the record or calls submitRecord. submitRecord posts the record together with any
 * pending one, and it saves the record locally when the network is down, the reply is empty or
 * unsuccessful, or the post throws.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.data.RecordStore;
import com.testin.agent.base.Logger;
import com.testin.agent.payload.JsonPayload;
import com.testin.agent.util.CrashSender;
import com.testin.agent.util.DeviceUtil;
import com.testin.agent.util.NetworkUtil;
import com.testin.agent.util.StackTraceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created lazily; the context from the first getInstance call is kept, and the arguments of
     * later calls are ignored.
     */
    private static CrashHandler instance;
    Context context;

    /**
     * Captured in the constructor, so it is whichever handler was the default when the first
     * getInstance ran.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    boolean exceptionReported = false;
    /**
     * Set when a report attempt ends; reportSync polls it, and uncaughtException uses it to skip a
     * second report.
     */
    boolean reported = false;

    private CrashHandler(Context cxt) {
        this.context = cxt;
        initDefaultHandler();
    }

    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    private void initDefaultHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    void submitRecord(CrashRecord crash) {
        JsonPayload data = new JsonPayload();
        JsonPayload oldData = null;
        RecordStore rs = new RecordStore(context);
        // The stored pending record, if any, is sent alongside the new one and is then removed or
        // updated depending on the reply.
        oldData = rs.loadPending();

        if (!NetworkUtil.isNetworkAvailable(context)) {
            CrashSender.saveRecord(context, crash);
            Logger.info("TesetinCrashHandler", "Current network is disconnected or disabled");
            // Set before returning so that a thread waiting in reportSync stops polling.
            reported = true;
            return;
        }

        // Type 10 is sent as "submit" with crash data and type 11 as "exception" with exception
        // data; other values leave the payload's type and data unset.
        switch (Integer.valueOf(crash.getType())) {
            case 10:
                data.setType("submit");
                data.setData(CrashSender.buildCrashData(crash));
                break;
            case 11:
                data.setType("exception");
                data.setData(CrashSender.buildExceptionData(crash));
                break;
            default:
                break;
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(data.toJson());

        if (oldData != null)
            jsonArray.put(oldData.toJson());

        try {
            StackTraceUtil.markTime(null);

            int timeout = DeviceUtil.getTimeout(context);
            String ret = HttpClient2.post(NetworkUtil.buildUrl("/cpi/crash"), jsonArray.toString(), "submore", timeout);

            if (TextUtils.isEmpty(ret)) {
                CrashSender.saveRecord(context, crash);
            } else {
                JSONObject jsonObj = new JSONObject(ret);
                // The reply's "en" code decides the outcome: 0 removes the pending record that was
                // just sent, while any other code saves the new record and updates the pending
                // one.
                int retcode = jsonObj.getInt("en");

                switch (retcode) {
                    case 0:
                        if (oldData != null)
                            rs.removePending(-1);
                        break;
                    default:
                        CrashSender.saveRecord(context, crash);
                        if (oldData != null)
                            rs.updatePending(-1);
                        break;
                }
            }
        } catch (Exception e) {
            CrashSender.saveRecord(context, crash);
            reportException(e);
        } finally {
            reported = true;
        }
    }


    /**
     * Sends only the stack trace, under "et" with the "sdkcatch" tag and a timeout of 30000; any
     * failure here is only logged, so this method never throws.
     */
    public static void reportException(Exception exc) {
        try {
            JSONObject json = new JSONObject();
            json.put("et", StackTraceUtil.getStackTraceString(exc));
            String content = json.toString();
            HttpClient2.post(NetworkUtil.buildUrl("/cpi/crash"), content, "sdkcatch", 30000);
        } catch (Exception e) {
            Logger.error("TesetinCrashHandler", "Exception: " + e.toString());
        }
    }

    public void reportSync(int tag,String message,String thread) {
        if (context == null) {
           reportException(new Exception("mContext is null"));
        } else {
            StackTraceUtil.markTime(null);
            // Blocks the crashing thread until the report thread sets reported, so the upload can
            // finish before the crash is handed on.
            new CrashReportThread(this,tag,message,thread).start();
            // Wait until the report thread has finished
            while (!reported) {
                try {
                    Thread.sleep(1L);
                } catch (Exception e) {
                    reportException(e);
                }
            }
        }
    }

    public void reportAsync(int tag,String message,String thread) {
        if (context != null) {
            if (exceptionReported) {
                Logger.error("TesetinCrashHandler", "Exception info is reported");
            } else {
                StackTraceUtil.markTime(null);
                new ExceptionReportThread(this,tag,message,thread).start();
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A crash that arrives after a report has already run is only logged, and the process is
        // killed, skipping both reporting and the previous handler.
        if (reported) {
            Logger.error("TesetinCrashHandler", "Crash info is reported");
            Process.killProcess(Process.myPid());
        } else {
            reportSync(0, StackTraceUtil.getStackTraceString(ex),"");
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
