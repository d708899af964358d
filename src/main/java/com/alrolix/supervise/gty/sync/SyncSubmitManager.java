/*
 * Keeps a persistent queue of pending uploads in the SyncSubmitItem table and sends it to the
 * server in one multipart request. Entity rows are keyed by class name plus primary key. Files are
 * keyed by the marker "file" plus their absolute path, optionally followed by a service path. A
 * submit runs an async task whose background step exports queued rows of each class into JSON
 * files in a temp directory; once that step finishes, those files and the queued files are posted
 * together. A successful response deletes the queue rows the server names, and an optional handler
 * receives what 0 with arg1 0 for success or 1 for failure.
 */
package com.alrolix.supervise.gty.sync;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.login.LoginUser;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.db.SQLiteDao;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;
import com.fenrito.android.platform.util.FileUtils;
import com.fenrito.android.platform.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;

/**
 * 描述：本地增改数据同步<br>
 */
public class SyncSubmitManager {

	/**
	 * Appended to the app's file root path; the directory holds only exported table files and is
	 * emptied before each export and on each successful response.
	 */
	public static final String RELATIVE_DIR = "/datasync/tempSubmitData";
	
	public static final String TABLE_DATA_FILE_SUFFIX = ".tabd";
	private static final String CONTENT_TYPE_FILE = "file";
	/**
	 * Separates a local path from its service path inside pk_value; everything before it is the
	 * local file, e.g. "/sd/a.jpg@path:up" names the file "/sd/a.jpg".
	 */
	private static final String IDENTIFY_SERVICE_PATH = "@path:";
	
	/**
	 * Lazily built singleton; the context and handler set on it are shared by every submit.
	 */
	private static SyncSubmitManager INSTANCE;
	private static Object mLock = new Object();
	
	private Context context;
	private Handler handler;
	
	private SyncSubmitManager() {
		try {
			// Ensures the queue table exists before any queue call; a failure is only printed.
			DbHelper.createTableIfNotExist(SyncSubmitItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 描述：获取单例对象
	 * @return
	 */
	public static SyncSubmitManager getInstance(){
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from building two instances.
		if(INSTANCE == null){
			synchronized (mLock) {
				if(INSTANCE == null){
					INSTANCE = new SyncSubmitManager();
				}
			}
		}
		
		return INSTANCE;
	}
	
	/**
	 * 描述：将同步项添加到队列
	 * @param entitys
	 */
	public <E> void appendSubmitItem(List<E> entitys) {
		// A null list is ignored; each entity is queued on its own and the per-item results are
		// discarded.
		if(entitys != null){
			for (E e : entitys) {
				appendSubmitItem(e);
			}
		}
	}

	/**
	 * 描述：将同步项添加到队列
	 * @param entity
	 * @return
	 */
	public <E> boolean appendSubmitItem(E entity) {
		SyncSubmitItem item = new SyncSubmitItem();
		try {
			// The primary key is read through the ORM mapping of the entity's class and stored as
			// text, so a null id is stored as "null".
			Object pkVal = DbHelper.getDao().getTable(entity.getClass()).getId().getColumnValue(entity);
			// The full class name is stored so the export can load the class and find its table.
			item.setTable(entity.getClass().getName());
			item.setPkValue(pkVal+"");
			LoginUser lu = SystemConfig.getInstance().getLoginedUser();
			item.setCjr(lu.getUserId());
			item.setXgr(lu.getUserId());
			item.setCjsj(new Date());
			item.setXgsj(new Date());
			// Unsubmitted rows are the ones the export and the table mapping select.
			item.setSubmited(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return addSyncItemToQueue(item);
	}

	/**
	 * 描述：将同步项添加到队列
	 * @param files
	 */
	public void appendSubmitFile(List<File> files) {
		if(files != null){
			for (File f : files) {
				appendSubmitFile(f);
			}
		}
	}

	/**
	 * 描述：将同步项添加到队列
	 * @param file
	 * @return
	 */
	public boolean appendSubmitFile(File file) {
		return appendSubmitFile(file, null);
	}
	
	/**
	 * 描述：将同步项添加到队列
	 * @param filePath
	 * @return
	 */
	public boolean appendSubmitFile(String filePath) {
		return appendSubmitFile(new File(filePath), null);
	}
	
	/**
	 * 描述：将同步项添加到队列
	 * @param filePath
	 * @param servicePath
	 * @return
	 */
	public boolean appendSubmitFile(String filePath, String servicePath) {
		return appendSubmitFile(new File(filePath), servicePath);
	}
	
	/**
	 * 描述：将同步项添加到队列
	 * @param file
	 * @param servicePath
	 * @return
	 */
	public boolean appendSubmitFile(File file, String servicePath) {
		SyncSubmitItem item = new SyncSubmitItem();
		item.setTable(CONTENT_TYPE_FILE);
		if(TextUtils.isEmpty(servicePath)){
			// The same file queued with two different service paths gives two distinct keys and so
			// two queue rows.
			item.setPkValue(file.getAbsolutePath());
		}else{
			item.setPkValue(file.getAbsolutePath()+IDENTIFY_SERVICE_PATH+servicePath);
		}
		LoginUser lu = SystemConfig.getInstance().getLoginedUser();
		item.setCjr(lu.getUserId());
		item.setXgr(lu.getUserId());
		item.setCjsj(new Date());
		item.setXgsj(new Date());
		item.setSubmited(false);		
		
		return addSyncItemToQueue(item);
	}
	
	/**
	 * 描述：添加同步项
	 * @param item
	 * @return
	 */
	private boolean addSyncItemToQueue(SyncSubmitItem item) {
		
		// True only if the insert or update completed without an exception.
		boolean isSuccess = false;
		
		try {
			// Deduplicates on tab_name plus pk_value, so queuing the same record again updates its
			// row instead of adding one.
			SyncSubmitItem findItem = findQueuedItem(item);
			if(findItem == null){
				DbHelper.getDao().save(item);
			}else{
				// Reusing the id makes the update hit the existing row; only the listed columns
				// change, so cjr and cjsj keep their first values while xgsj is refreshed for the
				// exportTime comparison.
				item.setId(findItem.getId());
				DbHelper.getDao().update(item, "tab_name", "pk_value", "submited", "xgr", "xgsj");
			}
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isSuccess;
	}
	
	/**
	 * 描述：判断同步项是否重复
	 * @param item
	 * @return
	 */
	private SyncSubmitItem findQueuedItem(SyncSubmitItem item) {
		
		// Stays null when nothing matches or the query throws; in either case the caller inserts a
		// new row.
		SyncSubmitItem findItem = null;
		
		try {
			findItem = DbHelper.getDao().selector(SyncSubmitItem.class).
					where("tab_name", "=", item.getTable()).and("pk_value", "=", item.getPkValue()).findFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return findItem;
	}

	public void submitSyncData(Class<?> tableCls) {
		// With no file path, the export runs for this class and every queued file is sent as well.
		submitSyncData(tableCls, null);
	}
	
	/**
	 * 描述：提交同步数据
	 * @param tableCls
	 * @param filePath
	 */
	private void submitSyncData(final Class<?> tableCls, final String filePath) {
		
		SystemConfig sc = SystemConfig.getInstance();
		// Without a logged-in user nothing is sent and the handler gets no message.
		if(sc.getLoginedUser() == null){//未登录
			return;
		}
		
		// Queue rows changed after this moment may miss the export, so a successful upload keeps them.
		final Date exportTime = new Date();
		UniversalAsyncTask asyncTask = new UniversalAsyncTask(sc.getContext()){

			@Override
			protected Object doInBackground(Object... params) {
				// When a file path is given, no export runs; whatever files already sit in the
				// temp directory are uploaded along with the matching queued files.
				if(TextUtils.isEmpty(filePath)){
					createTempSubmitFile(tableCls);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The upload starts only after the export has finished writing its files.
				submitSyncDataFile(filePath, exportTime);
			}
		};
		
		asyncTask.execute("");
	}
	
	/**
	 * 描述：提交同步数据
	 */
	public void submitSyncData() {
		// A null class exports every class that has unsubmitted rows.
		submitSyncData(null);
	}

	/**
	 * 描述：提交文件
	 * @param filePath
	 */
	public void submitSyncFile(String filePath) {
		// The path is matched as a prefix, so a directory path selects every queued file beneath
		// it.
		submitSyncData(null, filePath);
	}
	
	/**
	 * 描述：获取提交的数据文件到临时目录
	 * @return
	 */
	private File getSubmitDataTempDir(){
		String dirPath = SystemConfig.getInstance().getFileRootPath() + RELATIVE_DIR;
		return new File(dirPath);
	}
	
	/**
	 * 描述：创建提交的数据到临时文件
	 * @param exportCls
	 */
	private void createTempSubmitFile(Class<?> exportCls) {
		
		File dir = getSubmitDataTempDir();
		// Old exports are removed first so a table file from an earlier run is not uploaded again;
		// only direct children are deleted.
		if(dir.exists()){
			File[] childFiles = dir.listFiles();
			if(childFiles != null){
				for (File cf : childFiles) {
					cf.delete();
				}
			}
		}else{
			dir.mkdirs();
		}
		
		String sql;
		// Both queries skip submitted rows and file rows and group by class, so each class is
		// exported once.
		if(exportCls != null){
			String clsName = exportCls.getName();
			sql = "SELECT TAB_NAME FROM T_SUBMIT_ITEMS WHERE TAB_NAME = '" + clsName + "'" + " AND SUBMITED <> 1 " + " AND TAB_NAME <> '" + CONTENT_TYPE_FILE + "'" + " GROUP BY TAB_NAME";
		}
		else{
			sql = "SELECT TAB_NAME FROM T_SUBMIT_ITEMS WHERE SUBMITED <> 1  AND TAB_NAME <> '" + CONTENT_TYPE_FILE + "' GROUP BY TAB_NAME";
		}
		
		try {
			SQLiteDao dao = DbHelper.getDao();
			JSONArray tables = dao.getListValue(sql);
			if(tables != null){
				for (int i = 0; i < tables.length(); i++) {
					JSONObject item = tables.optJSONObject(i);
					String tableClsStr = item.optString("TAB_NAME");
					// The catch wraps the whole loop, so a class that fails to load or map ends
					// the export for all remaining classes.
					Class<?> tableCls = BeanUtil.loadClass(tableClsStr);
					TableEntity table = dao.getTable(tableCls);
					String tn = table.getName();
					String idCol = table.getId().getName();
					// Each record queued for this class becomes one JSON array file named after its
					// table, such as "T_X.tabd". The file name is used as the upload parameter name.
					String dataSql = "SELECT MT.* FROM " + tn + " MT" + " INNER JOIN T_SUBMIT_ITEMS ST ON MT." + idCol + " = ST.pk_value AND ST.tab_name = ?";
					Cursor cursor = dao.execQuery(new SqlInfo(dataSql).addBindArg(tableClsStr));
					JSONArray submitDataItems = SQLiteDao.convertCursor2Array(cursor);
					// The cursor is closed right after conversion to a JSON array.
					cursor.close();
					if(submitDataItems != null){//生成临时文件
						String submitFileName = tn + TABLE_DATA_FILE_SUFFIX;//数据文件名
						FileUtils.createFileByContent(dir.getAbsolutePath(), submitFileName, submitDataItems.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 描述：提交数据文件
	 * @param filePath
	 * @param exportTime queue rows of a stored table changed up to it are deleted
	 */
	private void submitSyncDataFile(String filePath, final Date exportTime){
		
		boolean hasSyncData = false;//是否有数据需要同步
		File dir = getSubmitDataTempDir();
		// If the directory neither exists nor can be created, nothing is sent and the handler gets
		// no message.
		if(dir.exists() || dir.mkdirs()){
			
			File[] submitFiles = dir.listFiles();
			//构建表单参数
			InvokeParams params = new InvokeParams(ServiceType.SUBMIT_TABLE_FILE);
			if(submitFiles != null){
				if(submitFiles.length > 0){
					// Any file in the temp directory is enough to send a request.
					hasSyncData = true;
				}else{
					hasSyncData = false;
				}
				for (File sf : submitFiles) {
					String fn = StringUtils.parseFileName(sf.getAbsolutePath());
					params.addBodyParameter(fn, sf);
				}
			}
			
			//查询需要同步的文件来构建参数
			final List<String> syncFiles = findSyncFiles(filePath);
			if(syncFiles != null){
				// The flag stays true if either table files or queued files are present.
				if(hasSyncData || syncFiles.size()>0){
					hasSyncData = true;
				}else{
					hasSyncData = false;
				}
				String appRootPath = SystemConfig.getInstance().getFileRootPath();
				for (String path : syncFiles) {
					File f = new File(path.split(IDENTIFY_SERVICE_PATH)[0]);
					if(f.exists()){
						// The parameter name is the queued path with the app root removed, e.g.
						// root "/sd/app" and "/sd/app/p/1.jpg" give "/p/1.jpg"; any service path
						// suffix stays in the name.
						params.addBodyParameter(path.replace(appRootPath, ""), f);
					}
				}
			}
			//发送同步请求
			if(hasSyncData){
				HttpTask submitTask;
				// With a context, the task is built with a progress message and the post is made
				// with its second argument true.
				if(context != null){
					submitTask = new HttpTask(context, "正在同步数据");
				}else{
					submitTask = new HttpTask();
				}
				ResponseProcessor<JSONObject> processor = new ResponseProcessor<JSONObject>() {

					@Override
					public void onSuccessTyped(JSONObject result) {
						//无论同步成功与否，都删除同步的文件
						deleteTempSubmitFile();
						
						// A null result sends no handler message and deletes no queue rows, though
						// the temp files are already gone.
						if(result != null){
							boolean isSuccess = result.optBoolean("isSuccess");
							if(handler != null){
								Message msg = new Message();
								msg.what = 0;
								// what is always 0; arg1 is 0 when the server reports isSuccess
								// and 1 otherwise.
								msg.arg1 = isSuccess ? 0 : 1;
								handler.sendMessage(msg);
							}
							
							if(!isSuccess){
								return;
							}
							
							// The server returns table names separated by ";". They are mapped
							// back to class names, and every queue row of that class changed
							// up to the start of the export is deleted.
							String submitTables = result.optString("tables");//获取成功同步的表名
							
							try {
								// The table-to-class mapping is rebuilt from the queue when the
								// response arrives.
								Map<String, String> tableClsMap = findTableClassMap();//查询需要同步的表名与类的映射
								
								if(!TextUtils.isEmpty(submitTables) && tableClsMap != null){
									String[] tables = submitTables.split(";");
									for (String t : tables) {
										String clsName = tableClsMap.get(t);//获取表对应的类名
										if(!TextUtils.isEmpty(clsName)){
											WhereBuilder wb = WhereBuilder.b("tab_name", "=", clsName).and("xgsj", "<=", exportTime);
											DbHelper.getDao().delete(SyncSubmitItem.class, wb);
										}
									}
								}
								
								String successedFiles = result.optString("files");//获取成功同步的文件
								if(!TextUtils.isEmpty(successedFiles)){
									// Files come comma separated, unlike tables, which use ";".
									String[] paths = successedFiles.split(",");
									for (String sp : paths) {//返回的路径为服务器端文件路径，与本地路径不同，所以采用后面部分匹配
										for (String lp : syncFiles) {
											// A local path matches when it ends with the server
											// path, e.g. local "/sd/app/p/1.jpg" and server
											// "p/1.jpg"; every local path sharing that ending is
											// removed.
											if(lp.endsWith(sp) || lp.equals(sp)){//成功同步的文件，需要从数据库删除记录
												// Rows are deleted by pk_value alone, which for file
												// rows is the full queued path including any service
												// path.
												WhereBuilder wb = WhereBuilder.b("pk_value", "=", lp);
												DbHelper.getDao().delete(SyncSubmitItem.class, wb);
												System.out.println("delete:"+lp);
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback){
						if(context != null){
							// Failure shows a short toast when a context is set and tells the
							// handler arg1 1.
							Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
						}
						if(handler != null){
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = 1;
							handler.sendMessage(msg);
						}
					}
				};
				submitTask.executePost(params, context != null, processor);
			}
		}
	}
	
	/**
	 * 描述：查询所有需要同步的表
	 * @return
	 */
	private Map<String, String> findTableClassMap(){
		
		// Stays null if the query throws or returns nothing usable, in which case no table rows
		// are deleted.
		Map<String, String> tableClassMap = null;
		try {
			TableEntity table = DbHelper.getDao().getTable(SyncSubmitItem.class);
			String tableName = table.getName();
			// File rows are excluded, so only entity tables appear in the mapping.
			String sql = "SELECT TAB_NAME FROM " + tableName + " WHERE SUBMITED <> 1  AND TAB_NAME <> '" + CONTENT_TYPE_FILE + "' GROUP BY TAB_NAME";
			SQLiteDao dao = DbHelper.getDao();
			JSONArray tables = dao.getListValue(sql);
			if(tables != null){
				tableClassMap = new HashMap<String, String>();
				for (int i = 0; i < tables.length(); i++) {
					String clsName = tables.optJSONObject(i).optString("TAB_NAME");
					Class<?> cls = BeanUtil.loadClass(clsName);
					String tn = dao.getTable(cls).getName();
					// Keyed by ORM table name, e.g. a table name the server returns maps back to
					// the class whose rows should be deleted; two classes on one table leave the
					// later class.
					tableClassMap.put(tn, clsName);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tableClassMap;
	}
	
	/**
	 * 描述：获取需要同步的文件
	 * @return
	 */
	private List<String> findSyncFiles(String filePath){
		// Stays null if the query throws; the caller then adds no files and keeps hasSyncData as
		// computed.
		List<String> syncFiles = null;
		try {
			Selector s = DbHelper.getDao().selector(SyncSubmitItem.class);
			s.where("tab_name", "=", CONTENT_TYPE_FILE);//文件类型
			s.and("submited", "=", false);//未提交
			if(!TextUtils.isEmpty(filePath)){
				// Prefix match via LIKE; a "%" or "_" in the path also acts as a wildcard.
				s.and("pk_value", "like", filePath + "%");//指定某一个文件或目录的文件
			}
			List<SyncSubmitItem> items = s.findAll();
			if(items!=null){
				syncFiles = new ArrayList<String>();
				for (SyncSubmitItem si : items) {
					String path = si.getPkValue();
					File f = new File(path.split(IDENTIFY_SERVICE_PATH)[0]);
					// Queued files missing on disk are left out of the upload but keep their queue
					// rows.
					if(f.exists()){
						syncFiles.add(path);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return syncFiles;
	}
	
	/**
	 * 描述：删除同步的临时文件
	 */
	private void deleteTempSubmitFile() {
		File dir = getSubmitDataTempDir();
		// The directory itself is kept; only its direct children are deleted.
		File[] childFiles = dir.listFiles();
		if(childFiles != null){
			for (File cf : childFiles) {
				cf.delete();
			}
		}
	}

	/**
	 * Used for the request's progress message and the failure toast; the singleton keeps it until
	 * it is replaced.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Receives the success or failure message of each upload that gets a response or an error.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
