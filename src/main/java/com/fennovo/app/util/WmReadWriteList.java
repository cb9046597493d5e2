/*
 * Stores offline question data as JSON text files in an "offline" folder under external storage,
 * named after Constants.ID, and reads them back with Gson. Each write method checks that storage
 * is mounted, creates the folder and file, then overwrites the file with the serialized list plus
 * a newline. getDataFromSD reads a file and picks the element type from its arguments. Every file
 * name comes from getPelSubPath, so a reader and a writer meet at one file only when they pass the
 * same subject, keypointid and answer. styleFile and the writer fields are shared instance state,
 * so each call replaces what the previous call left there.
 */
package com.fennovo.app.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovo.app.bean.WmOfflineAnswers;
import com.fennovo.app.bean.WmOfflineBean;
import com.fennovo.app.bean.WmOfflineKeyPointListBean;
import com.fennovo.app.bean.WmOfflinePostAnswers;
import com.fennovo.app.common.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class WmReadWriteList {
	private BufferedWriter bw;
	private FileWriter fw;
	/**
	 * Built once, when the instance is constructed, so a later change to Constants.ID is not seen;
	 * if getSDDir fails it returns "" and the path starts at "/offline/".
	 */
	private String fileDirectoryString = getSDDir()+"/offline/" + Constants.ID + "/"; //目录结构
	private String fileName_shuxuel = "sxl";
	private String fileName_shuxuew = "sxw";
	private String fileName_huaxue = "hx";
	private String fileName_wuli = "wl";
	private String fileName_ending = ".txt";
	
	private File directoryFile = null;
	/**
	 * Set by readFileString and by each write method to the file it last touched.
	 */
	private File styleFile = null;

	private Context context;

	public WmReadWriteList(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 获取样式
	 * 
	 * @param subject
	 *            科目编号
	 * @param keypointid
	 *            知识点编号
	 * @param answer
	 *            是否是正确答案
	 * @return 列表，文件不存在或为空时为null
	 */
	public List<?> getDataFromSD(String subject, String keypointid, String answer) {
		List<?> list = null;
		String path = getPelSubPath(subject, keypointid, answer);
		// 获取存放该答案的SD卡上的路径
		String fileContent = readFileString(path);	
		// Returns null when the file is missing, empty or unreadable. The sentinel text set by
		// readFileString counts as missing.
		if (fileContent != null && !fileContent.equals("") && fileContent.length() != 0
				&& !fileContent.equals("文件不存在")) {
			// The answer flag is checked before keypointid: with "answer" the text is parsed as
			// WmOfflineAnswers whatever keypointid is, matching the files named by
			// writeToFileAnswer.
			if (answer != null && answer.equals("answer")) {
				// 获取存放题目正确答案的列表
				Type listType = new TypeToken<List<WmOfflineAnswers>>() {}.getType();
				Gson gson = new Gson();
				list = gson.fromJson(fileContent, listType);
			} else {

				// A non-empty keypointid names a file written by writeToFile; an empty one names
				// the key point list file written by writeToFileKeyPoint.
				if (keypointid != null && !keypointid.equals("")) {
					// 获取存放该知识点的不同分类的题目样式列表
					Type listType = new TypeToken<List<WmOfflineBean>>() {}.getType();
					Gson gson = new Gson();
					list = gson.fromJson(fileContent,
							listType);
				} else {
					// 获取知识点列表
					Type listType = new TypeToken<List<WmOfflineKeyPointListBean>>() {
					}.getType();
					Gson gson = new Gson();
					list = gson.fromJson(
							fileContent, listType);
				}
			}
		}
		return list;
	}

	/**
	 * 获取本地SD卡上的知识点下不同分类下题目的样式和答案数据
	 * 
	 * @param path
	 *            文件路径
	 * @return 文件内容
	 */
	public String readFileString(String path) {
		// Stays null if an IOException occurs, so callers get one of three results: the content,
		// the sentinel text for a missing file, or null.
		String text = null;
		try {
			styleFile = new File(path);
			if (!styleFile.exists()) {
				text = "文件不存在";
			} else {
				InputStream in = new FileInputStream(styleFile);
				// The buffer is sized from available() and the bytes are decoded with the platform
				// default charset.
				int size = in.available();
				byte[] buffer = new byte[size];
				in.read(buffer);
				in.close();
				text = new String(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return text;
	}

	/**
	 * 写入文件
	 * 
	 * @param offlist
	 *            列表
	 * @return 创建条目是否成功
	 */
	public boolean writeToFile(List<WmOfflineBean> offlist) {
		if (!checkSDCard()) {
			showMessage("no sdcard");// 本地未找到SD卡
			return false;
		}
		try {

			directoryFile = new File(fileDirectoryString);// 创建文件夹
			if (!directoryFile.exists()) {
				directoryFile.mkdirs();
			}
			if (offlist != null && offlist.size() > 0) {
				WmOfflineBean offline = offlist.get(0);	
				// Only the first element names the file, with an empty answer part, while the
				// whole list goes into it; subject "27" and keypointid "5" give "sxl5.txt".
				String path = getPelSubPath(offline.getSubject(), offline.getKeypointid(),"");
						path = path.trim();
				styleFile = new File(path);// 创建文件
				if (!styleFile.exists()) {
					styleFile.createNewFile();
				}
			} else {
				// An empty or null list names no file, so nothing is written.
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		String writeString = createJSONObject(offlist);
		try {
			// FileWriter is opened without append, so each call replaces the file's earlier
			// content.
			fw = new FileWriter(styleFile);
			// 写入文件，必须带回车换行符
			bw = new BufferedWriter(fw);
			bw.write(writeString);
			bw.newLine();
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();

			return false;
		}
		return true;

	}

	/**
	 * 写入知识点列表
	 * 
	 * @param offlist
	 *            列表
	 * @return 创建条目是否成功
	 */
	public boolean writeToFileKeyPoint(List<WmOfflineKeyPointListBean> offlist) {
		if (!checkSDCard()) {
			showMessage("no sdcard");// 本地未找到SD卡
			return false;
		}
		try {

			directoryFile = new File(fileDirectoryString);// 创建文件夹
			if (!directoryFile.exists()) {
				directoryFile.mkdirs();
			}
			// The subject comes from Constants.SUBJECTID with an empty keypointid, so subject
			// "30" gives "hx.txt". getDataFromSD reads it back with an empty keypointid. An empty
			// list is written too, as the list of no key points.
			String path = getPelSubPath(Constants.SUBJECTID,  "", "");
			styleFile = new File(path);// 创建文件
			if (!styleFile.exists()) {
				styleFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		String writeString = createJSONObjectKeyPoint(offlist);
		try {
			fw = new FileWriter(styleFile);
			// 写入文件，必须带回车换行符
			bw = new BufferedWriter(fw);
			bw.write(writeString);
			bw.newLine();
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();

			return false;
		}
		return true;

	}
	/**
	 * 写入问题正确答案
	 * 
	 * @param offlist
	 *            列表
	 * @return 创建条目是否成功
	 */
	public boolean writeToFileAnswer(List<WmOfflineAnswers> offlist) {
		if (!checkSDCard()) {
			showMessage("no sdcard");// 本地未找到SD卡
			return false;
		}
		try {

			directoryFile = new File(fileDirectoryString);// 创建文件夹
			if (!directoryFile.exists()) {
				directoryFile.mkdirs();
			}
			if (offlist != null && offlist.size() > 0) {
				// Unlike writeToFile, the subject comes from Constants.SUBJECTID and not from the
				// list; subject "31" and keypointid "12" give "wl12answer.txt".
				String path = getPelSubPath(Constants.SUBJECTID, offlist.get(0).getKeypointid(),"answer");
				styleFile = new File(path);// 创建文件
				if (!styleFile.exists()) {
					styleFile.createNewFile();
				}
			} else {
				// An empty or null list names no file, so nothing is written.
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		String writeString = createJSONObjectAnswer(offlist);
		try {
			fw = new FileWriter(styleFile);
			// 写入文件，必须带回车换行符
			bw = new BufferedWriter(fw);
			bw.write(writeString);
			bw.newLine();
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();

			return false;
		}
		return true;

	}

	/**
	 * 创建json对象
	 */
	public String createJSONObject(List<WmOfflineBean> offlist) {
		// A null list gives "" and an empty list gives "[]", which getDataFromSD would parse into
		// an empty list.
		Gson gson = new Gson();
		String jsonString = "";
		if (offlist != null) {
			jsonString = gson.toJson(offlist);
		}
		return jsonString;
	}

	public String createJSONObjectKeyPoint(List<WmOfflineKeyPointListBean> offlist) {
		Gson gson = new Gson();
		String jsonString = "";
		if (offlist != null) {
			jsonString = gson.toJson(offlist);
		}
		return jsonString;
	}
	/**
	 * 创建答案键值对
	 */
	public String createJSONObjectAnswer(List<WmOfflineAnswers> offlist) {
		Gson gson = new Gson();
		String jsonString = "";
		if (offlist != null) {
			jsonString = gson.toJson(offlist);
		}
		return jsonString;
	}

	/**
	 * 创建提交答案键值对
	 */
	public String createJSONObjectPostAnswer(List<WmOfflinePostAnswers> offlist) {
		Gson gson = new Gson();
		String jsonString = "";
		if (offlist != null) {
			jsonString = gson.toJson(offlist);
		}
		return jsonString;
	}

	/**
	 * Any exception from the storage call is swallowed and gives "", which the directory field
	 * then uses as its root.
	 */
	protected final String getSDDir() {
		String sDirPath = "";
		try {
			sDirPath = Environment.getExternalStorageDirectory().getPath();
		} catch (Exception e) {

		}
		return sDirPath;
	}

	/**
	 * 检查sd卡状态
	 * 
	 * @return 状态
	 */
	public boolean checkSDCard() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false and the write methods
		// refuse to write.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 简单的show吐司
	 * 
	 * @param str
	 *            提示文字
	 */
	public void showMessage(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取路径（SD卡）
	 * 
	 * @param subject
	 *            科目编号
	 * @param keypointid
	 *            知识点编号
	 * @param answer 是否是正确答案
	 * @return 路径
	 */
	public String getPelSubPath(String subject, String keypointid, String answer) {
		String sub = "";
		if (subject != null) {
			// Integer.valueOf throws NumberFormatException for a non-numeric subject; the write
			// methods catch it and return false, but getDataFromSD and deleteFile let it
			// propagate.
			switch (Integer.valueOf(subject)) {
			case 27:// 数学
				sub = fileName_shuxuel;
				break;
			case 28:// 数学
				sub = fileName_shuxuew;
				break;
			case 30:// 化学
				sub = fileName_huaxue;
				break;
			case 31:// 物理
				sub = fileName_wuli;
				break;
			// Any other subject code leaves the prefix empty, so the file name starts with
			// keypointid.
			default:
				break;
			}
		}
		// The parts are joined without separators, and a null part appears as the text "null";
		// subject "28", keypointid "7" and answer "" give "sxw7.txt".
		return fileDirectoryString + sub + keypointid + answer
				+ fileName_ending;
	}

	/**
	 * 删除文件
	 * */
	public boolean deleteFile(String subject, String keypointid, String answer) {
		// Returns true when nothing exists at the path; returns false only when the path exists
		// but is a directory or the delete fails.
		String path = getPelSubPath(subject, keypointid, answer);
		File file = new File(path);
		if (file.exists()) {
			boolean isSuccess = false;
			if (file.isFile()) { // 若是文件，直接删除
				isSuccess = file.delete();
			}
			if (!isSuccess) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 删除指定文件或文件夹及其下所有文件
	 */
	public boolean delFolder(String path) {
		boolean isSuccess;
		File file = new File(path);
		if (file.exists()) {
			// 若是文件，直接删除
			if (file.isFile()) {
				file.delete();
				// 若是目录
			} else if (file.isDirectory()) {
				File[] filelist = file.listFiles(); // 得到当前目录下的所有文件

				if (filelist != null) {
					// Children are removed depth-first and their results are ignored; only whether
					// this path is gone at the end decides the result.
					for (int i = 0; i < filelist.length; i++) {
						// 迭代地删除f, /f/1/1.txt全部删除
						delFolder(filelist[i].getPath());
					}
				}
			}
			// 删除目录本身，即/f目录；文件已删除时视为成功
			isSuccess = !file.exists() || file.delete();
			if (!isSuccess) {
				return false;
			}
		}
		return true;
	}
}
