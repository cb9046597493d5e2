/*
 * Feeds a list of downloaded offline exercises into a ListView, one row per key point with a
 * progress circle, a status caption and an action button. Rows come from OfflineDAO with
 * still-downloading entries dropped. getView restyles each recycled row and stores the row's key
 * point id, position and flags as tags on the button, so the one shared click listener can act on
 * the right item. A click opens the report screen, or opens the question screen after either a
 * confirm dialog or a network lookup in OffLineAsyncTask. onClick sets the intent, requestCode,
 * keyPointId and doing fields that onYesClick and the task read later, so it must run before them.
 */
package com.fennovo.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.Offline;
import com.fennovo.app.common.Constants;
import com.fennovo.app.db.OfflineDAO;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.BaseActivity;
import com.fennovo.app.ui.NotificationActivity;
import com.fennovo.app.ui.OfflineQuestionActivity;
import com.fennovo.app.ui.OfflineStudyReportActivity;
import com.fennovo.app.ui.view.AnimDialog;
import com.fennovo.app.ui.view.CircleProgressView;
import com.fennovo.app.ui.view.CircleProgressView.OnDrawnListener;
import com.fennovo.app.ui.view.TwoDialog;
import com.fennovo.app.ui.view.TwoDialog.Identifier;
import com.fennovo.app.ui.view.TwoDialog.OnBtnClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineExerciseAdapter extends BaseAdapter implements OnDrawnListener, OnClickListener, OnBtnClickListener {
    public List<Offline> list;
    public OfflineDAO dao;
    /**
     * Scratch buffer for left, top, right and bottom padding, reused by every resetPadding call.
     */
    public int[] padHolder;
    /**
     * Item bound by the most recent getView call; it is overwritten on every bind.
     */
    Offline off;
    /**
     * Stays null until the first progress circle reports its size in onCircleDrawn; after that,
     * newly inflated rows get these params directly.
     */
    LayoutParams layoutParams;
    /**
     * Scratch copies of the bound item's values, used only within one getView call.
     */
    int downloadStatus;
    int completeness;
    int totalCount;
    /**
     * Holder of the row bound most recently, overwritten on every getView call.
     */
    ViewHolder holder;
    /**
     * Key point of the last clicked button; OffLineAsyncTask reads it on its background thread to
     * build the URL.
     */
    int keyPointId;
    private Context context;
    private Activity act;
    private TwoDialog dialog;
    // 记录触发的请求码
    private Integer requestCode;
    /**
     * Position of the row whose screen was launched last; onNoClick sets it to -1 when the
     * override dialog is declined.
     */
    public int doing;

    /**
     * Loads the list at once, so the DAO must be usable here; context supplies resources and is
     * cast to Activity on clicks, while act hosts the dialog and toasts.
     */
    public OfflineExerciseAdapter(Context context, Activity act) {
        this.context = context;
        this.act = act;
        dao = OfflineDAO.getInstance(context);
        queryOfflines();
        padHolder = new int[4];
    }

    /**
     * On a refresh the existing list object is cleared and refilled rather than replaced, so
     * references the adapter already holds stay valid; entries still downloading are then removed.
     */
    public void queryOfflines() {
        if (null == list) {
            list = dao.queryOfflines();
        } else {
            list.clear();
            list.addAll(dao.queryOfflines());
        }
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getDownloadStatus() == Offline.DOWNLOADING) {
                    // Removing shifts the next entry into index i, so i is stepped back to check
                    // it too: with [D, D, X] the first removal leaves the second D at index 0,
                    // which is checked next.
                    list.remove(i);
                    i--;
                }
            }
        } else {
            return;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        off = list.get(position);
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.target_exercise_item,
                    parent, false);
            holder.btn_type = (Button) convertView.findViewById(R.id.btn_type);
            holder.cpv_type = (CircleProgressView) convertView.findViewById(R.id.cpv_type);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_kp_name);
            holder.tv_downloadState = (TextView) convertView.findViewById(R.id.tv_dotimes);
            holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            convertView.setTag(holder);
            // Until layoutParams exists, each new row registers for the circle's draw callback;
            // once it exists, the margin is applied without waiting.
            if (null == layoutParams)
                holder.cpv_type.setOnDrawListener(this);
            else
                holder.ll_content.setLayoutParams(layoutParams);
            // The adapter is the single listener for every button; which row was clicked comes
            // from the tags set below.
            holder.btn_type.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 处理自定义状态
        if (null == holder.btn_type.getTag()) {
            if (off.getDownloadStatus() == Offline.DOWNLOADING) {// 尚未下载完成
                resetPadding(holder.ll_content, R.drawable.off_line_practice_list_down_box_bg_n);
                holder.tv_name.setTextColor(context.getResources().getColor(
                        R.color.list_gray_text_color));
                resetPadding(holder.btn_type, R.drawable.off_line_practice_list_down_bg);
                holder.btn_type.setTag(true);
                holder.btn_type.setText("");
            }
        } else if (off.getDownloadStatus() != Offline.DOWNLOADING) {// 下载状态非0
            resetPadding(holder.ll_content, R.drawable.off_line_practice_list_box_bg);
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.blue_text_color));
            resetPadding(holder.btn_type, R.drawable.learn_center_target_in);
            holder.btn_type.setTag(null);
        }

        // 正常陈列，保证状态回复成预期
        holder.tv_name.setText(off.getKeyPointName());
        downloadStatus = off.getDownloadStatus();
        completeness = off.getCompleteness();
        totalCount = off.getTotalCount();
        // Caption example with totalCount 10: completeness 4 gives exercising, 10 gives exercised
        // and 0 gives downloaded; with totalCount 0 and completeness 0 the >= test already yields
        // exercised.
        holder.tv_downloadState.setText(downloadStatus == Offline.DOWNLOADING ? R.string.downloading
                : completeness >= totalCount ? R.string.exercised
                : completeness == 0 ? R.string.downloaded : R.string.exercising);

        // Every row, report rows too, shows its own progress, not the recycled row's.
        holder.cpv_type.setMaxProgress(totalCount);
        holder.cpv_type.setCurProgress(completeness);
        // 先判断是否要重新上传报告
        if (off.isStudyReportStatus()) {
            holder.btn_type.setText(R.string.report);
            holder.tv_downloadState.setText(R.string.exercised);
        } else if (off.getCompleteness() == 100) {
            holder.btn_type.setText(R.string.report);
            holder.tv_downloadState.setText(R.string.exercised);
            resetPadding(holder.btn_type, R.drawable.off_line_practice_list_rate_baobg);
        } else if (downloadStatus != Offline.DOWNLOADING) {
            // A recycled report row's button background is put back too.
            resetPadding(holder.btn_type, R.drawable.learn_center_target_in);
            // With totalCount 10: completeness 0 gives exercise, 10 gives consolidate, and 4 falls
            // to the last branch and also gives exercise.
            if (completeness == 0) {
                holder.btn_type.setText(R.string.exercise);
            } else if (completeness >= totalCount && totalCount != 0) {
                holder.btn_type.setText(R.string.consolidate);
            } else {
                holder.btn_type.setText(R.string.exercise);
            }
        }
        // 设定当前为第几个
        holder.btn_type.setTag(R.id.keypoint_id, Integer.valueOf(off.getKeyPointId()));
        holder.btn_type.setTag(R.id.position, position);
        holder.btn_type.setTag(R.id.clicked, off.isClicked());
        holder.btn_type.setTag(R.id.pending_report, off.isStudyReportStatus());
        return convertView;
    }

    /**
     * setBackgroundResource can replace a view's padding with the drawable's own padding, so the
     * four values are saved first and applied again afterwards.
     */
    private void resetPadding(View v, int id) {
        padHolder[0] = v.getPaddingLeft();
        padHolder[1] = v.getPaddingTop();
        padHolder[2] = v.getPaddingRight();
        padHolder[3] = v.getPaddingBottom();
        v.setBackgroundResource(id);
        v.setPadding(padHolder[0], padHolder[1], padHolder[2], padHolder[3]);
    }

    /**
     * Runs when the circle in a newly inflated row first reports being drawn; the listener is
     * removed so it fires once. The content's right margin becomes the radius cut to an int (24.6
     * gives 24), and the parent passed in must be a FrameLayout holding ll_content.
     */
    @Override
    public void onCircleDrawn(ViewParent parent, CircleProgressView cpv) {
        cpv.removeOnDrawnListener();
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) (cpv.getRadius());
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        ((FrameLayout) parent).findViewById(R.id.ll_content).setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_type:
                // Kept in a field because OffLineAsyncTask and onYesClick use it after this method
                // returns.
                keyPointId = (Integer) v.getTag(R.id.keypoint_id);
                // tag存在时无动作
                if (null == v.getTag()) {
                    // 首次点击时记录统计
                    Offline offline = list.get((Integer) v.getTag(R.id.position));
                    Boolean clicked = (Boolean) v.getTag(R.id.clicked);
                    // Only a false flag records the statistic, and it is set both in memory and in
                    // the database so later binds tag the row as clicked.
                    if (null != clicked && !clicked) {
                        StatService.onEvent(context, "lixian", "lixianlianxi", 1);
                        offline.setClicked(true);
                        dao.setClicked((Integer) v.getTag(R.id.keypoint_id));
                    }
                    // 再看点击时是否有未上传报告
                    if (offline.isStudyReportStatus()) {
                        ((Activity) context).startActivityForResult(new Intent(context,
                                OfflineStudyReportActivity.class).putExtra("keyPointId",
                                keyPointId), 444);
                        // The row position is stored after launching so the result handler can
                        // tell which row the report belongs to.
                        doing = (Integer) v.getTag(R.id.position);
                    } else if (offline.getCompleteness() == 100) {
                        // A finished exercise without a pending report opens nothing and only
                        // shows the network-error toast.
                        Toast.makeText(context, R.string.offline_network_error, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // The intent is stored in a field rather than started here; onYesClick or
                        // the task's onPostExecute launches it.
                        intent = new Intent(context, OfflineQuestionActivity.class).putExtra(
                                "questionList", dao.queryOffline(keyPointId).getQuestionList()).putExtra(
                                "keypoint_id", String.valueOf(keyPointId));
                        // The key point id doubles as the request code, so the returned result
                        // identifies the exercise.
                        requestCode = (Integer) v.getTag(R.id.keypoint_id);
                        // 只要在通知栏启动activity，一律先弹框覆盖
                        if (context instanceof NotificationActivity
                                && ((NotificationActivity) context).isStartFromNotification()) {
                            // The answer arrives in onYesClick or onNoClick with
                            // EXERCISE_OVERRIDE, because this adapter is passed as the listener.
                            dialog = TwoDialog.createDialog(context,
                                    Identifier.EXERCISE_OVERRIDE, this);
                            doing = (Integer) v.getTag(R.id.position);
                        } else {
                            OffLineAsyncTask asyncTask = new OffLineAsyncTask();
                            // The task ignores its parameters. It runs on the shared AsyncTask
                            // pool.
                            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    0, 0);
                            doing = (Integer) v.getTag(R.id.position);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Toast shown last by makeToast, kept so the next call can cancel it.
     */
    Toast lastToast;
    private Intent intent;

    /**
     * Compares the decimal string of the id with each item's getKeyPointId() using equals and
     * returns the index of the first match; the result is -1 when nothing matches or the list is
     * empty.
     */
    public int getMatchPosition(int keypoint_id) {
        String tmp = String.valueOf(keypoint_id);
        int i = 0;
        for (Offline o : list) {
            if (tmp.equals(o.getKeyPointId())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * 下载完成后更新视图
     */
    public void setViewToDownloaded(View v) {
        // 左侧长条边
        resetPadding(v.findViewById(R.id.ll_content), R.drawable.off_line_practice_list_box_bg);
        // 右侧按钮
        Button type = (Button) v.findViewById(R.id.btn_type);
        resetPadding(type, R.drawable.learn_center_target_in);
        // Clearing the plain tag lets onClick act on this button again and tells getView that the
        // row has the normal style.
        type.setTag(null);
        // 标题
        TextView tv = (TextView) v.findViewById(R.id.tv_kp_name);
        tv.setTextColor(context.getResources().getColor(R.color.blue_text_color));
        type.setText(R.string.exercise);
        // 按钮下方文字
        tv = (TextView) v.findViewById(R.id.tv_dotimes);
        tv.setText(R.string.downloaded);
    }

    /**
     * Only the button background is restored; its text and the caption stay as they are.
     */
    public void setViewToReported(View v) {
        resetPadding(v.findViewById(R.id.btn_type), R.drawable.learn_center_target_in);
    }

    /**
     * Gives the row the same look that getView gives an item with completeness 100.
     */
    public void setViewToReportHolding(View v) {
        ((TextView) v.findViewById(R.id.tv_dotimes)).setText(R.string.exercised);
        Button btn = (Button) v.findViewById(R.id.btn_type);
        btn.setText(R.string.report);
        resetPadding(btn, R.drawable.off_line_practice_list_rate_baobg);
    }

    /**
     * UMENG_UPDATE is passed to the host BaseActivity. EXERCISE_OVERRIDE closes the dialog,
     * rebuilds the activity stack through YJFApp.am and launches the intent and requestCode that
     * onClick stored.
     */
    @Override
    public void onYesClick(Identifier id) {
        switch (id) {
            case UMENG_UPDATE:
                ((BaseActivity) context).onYesClick(id);
                break;
            case EXERCISE_OVERRIDE:
                if (null != dialog && dialog.isShowing())
                    dialog.dismiss();
                YJFApp.am.reConstructStack((Activity) context);
                ((Activity) context).startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

    /**
     * Declining the override resets requestCode to 0 and doing to -1, so no row counts as
     * launched; UMENG_UPDATE goes to the activity's onYesClick as in onYesClick.
     */
    @Override
    public void onNoClick(Identifier id) {
        switch (id) {
            case UMENG_UPDATE:
                ((BaseActivity) context).onYesClick(id);
                break;
            case EXERCISE_OVERRIDE:
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                requestCode = 0;
                doing = -1;
                break;
            default:
                break;
        }
    }
    /**
     * Shows a blocking dialog, fetches API_SUBDEL plus keyPointId with GET, stores the returned
     * subject_id, then launches the stored question intent whatever the response was.
     */
    class OffLineAsyncTask extends AsyncTask<Integer, Integer, String> {
        /**
         * This field shadows the adapter's TwoDialog field of the same name.
         */
        AnimDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new AnimDialog(act, R.style.Dialog);
            // Not cancelable, so the user stays blocked until the response arrives.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Integer... params) {
            Map<String, String> map = new HashMap<String, String>();
            // keyPointId is read here on the worker thread and holds the value from the most
            // recent click; the empty map means no query parameters.
            String url = Constants.API_SUBDEL + keyPointId;
            return HttpRequest.doGet(url, map);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing so the dialog also closes when the body is empty or not
            // valid JSON.
            dialog.dismiss();
            JSONObject jo;
            JSONObject data;
            if (null != result && !"".equals(result)) {
                try {
                    jo = new JSONObject(result);
                    String status = jo.getString("status");
                    // data holds a JSON string that is parsed a second time; if it is missing, the
                    // JSONException is caught and the activity still starts.
                    data = new JSONObject(jo.getString("data"));// data数据
                    if (status.equals("200")) {
                        String subject_id = data.getString("subject_id");
                        if (null != subject_id && !subject_id.equals("")) {
                            // The shared Constants value changes only on status "200" with a
                            // non-empty subject_id; otherwise the previous value is kept.
                            Constants.OFFSUBJECTID = subject_id;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ((Activity) context).startActivityForResult(intent, requestCode);

        };
    }

    /**
     * Cancels the previous toast first, so quick repeated calls show only the newest message.
     */
    public void makeToast(String msg) {
        if (null != lastToast)
            lastToast.cancel();
        lastToast = Toast.makeText(act, msg, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    class ViewHolder {
        LinearLayout ll_content;
        Button btn_type;
        CircleProgressView cpv_type;
        TextView tv_name;
        TextView tv_downloadState;
    }
}
