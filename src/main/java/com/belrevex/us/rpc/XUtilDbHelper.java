/*
 * Wraps one xUtils DbUtils client for the database "Us.db". It is created on the first getInstance
 * call, which also makes sure the UEventBean and UFEntry tables exist. Every data method is
 * synchronized on the single instance, so calls from different threads run one at a time. Write
 * methods catch exceptions, print them and report success as a boolean; search methods return null
 * on failure, while findFirst and count pass DbException to the caller. The helper is also the
 * upgrade listener for the version it opens.
 */
package com.belrevex.us.rpc;

import android.content.Context;

import com.belrevex.us.model.photo.UFEntry;
import com.belrevex.us.model.rpc.UEventBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class XUtilDbHelper implements DbUtils.DbUpgradeListener {

	public static final String USER_ID_COLUMN = "userid";
	public static final String ID_COLUMN = "cid";

	private static XUtilDbHelper dbHelper;

	private DbUtils mDBClient;
	private final String dbname = "Us.db";

	private int DATABASE_VERSION = 1;

	/**
	 * Registers this as the upgrade listener when opening the database. Failures to create the
	 * tables are only printed, so the helper is still built and returned.
	 */
	private XUtilDbHelper(Context context) {
		/**
		 * 初始化xutil
		 */
		mDBClient = DbUtils.create(context, dbname, DATABASE_VERSION, this);

		mDBClient.configAllowTransaction(true);
		
		mDBClient.configDebug(false);

		try {
			mDBClient.createTableIfNotExist(UEventBean.class);
			mDBClient.createTableIfNotExist(UFEntry.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lazily creates the single helper; the context from the first call is the one used to open
	 * the database.
	 */
	public static XUtilDbHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new XUtilDbHelper(context);
		}
		return dbHelper;
	}

	
	/***********************************
	 * upgrade version of second edition
	 *   
	 **************************************/
	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		// The switch has only a default branch, so no schema change is applied for any oldVersion.
		if (newVersion == DATABASE_VERSION) {
			switch (oldVersion) {
			default:
				break;
			}
		}
	}
	
	
	/***************************************************************************
	 * upgrade version of second edition add 2 columns to user event table ...
	 ***************************************************************************/
	void _1To2(DbUtils db) {
		// Adds an INTEGER cid column and a VARCHAR userid column to the UEventBean table. Both
		// statements share one try, so if the first fails the second is skipped.
		try {
			db.execNonQuery(" ALTER TABLE " + TableUtils.getTableName(UEventBean.class) + " ADD COLUMN " + ID_COLUMN + " INTEGER");		
			db.execNonQuery(" ALTER TABLE " + TableUtils.getTableName(UEventBean.class) + " ADD COLUMN " + USER_ID_COLUMN + " VARCHAR");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * saveOrUpdate inserts or updates the bean depending on its id; returns false only when a
	 * DbException is caught.
	 */
	public synchronized boolean save(Object bean) {
		boolean isOk = true;
		try {
			mDBClient.saveOrUpdate(bean);
		} catch (DbException e) {
			isOk = false;
			if (e != null) {
				e.printStackTrace();
			}
		}
		return isOk;
	}
	
	
	/**
	 * Same as save for a whole list in one call; false means the call threw, and it does not say
	 * which entity failed.
	 */
	public synchronized boolean saveAll(List<?> entitys) {
		boolean isOk = true;
		try {
			mDBClient.saveOrUpdateAll(entitys);
		} catch (DbException e) {
			isOk = false;
			if (e != null) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	/**
	 * Catches any Exception, not only DbException, and returns false.
	 */
	public synchronized boolean delete(Object bean) {
		boolean isOk = true;
		try {
			mDBClient.delete(bean);
		} catch (Exception e) {
			isOk = false;
			if (e != null) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	/**
	 * Deletes every row of clz whose column equals criteria, e.g. column "userid" with criteria
	 * "42" removes all rows with userid 42.
	 */
	public synchronized boolean deleteCriteria(Class<?> clz, String column,
			String criteria) {
		boolean isOk = true;
		try {
			mDBClient.delete(clz, WhereBuilder.b(column, "=", criteria));
		} catch (Exception e) {
			isOk = false;
			if (e != null) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	public synchronized String getTableName(Class<?> clz) {
		return mDBClient.getTableName(clz);
	}

	/**
	 * Runs the SQL text exactly as given; returns true only if execNonQuery finishes without an
	 * exception.
	 */
	public synchronized boolean doSql(String sql) {
		boolean result = false ; 
		try {
			mDBClient.execNonQuery(sql);
			result = true ;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}		
		return result; 
	}

	public synchronized boolean update(Object bean) {
		boolean isOk = true;
		try {
			mDBClient.update(bean);
		} catch (Exception e) {
			isOk = false;
			if (e != null) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	/**
	 * Updates only the named columns of the bean's row; other columns keep their stored values.
	 */
	public synchronized boolean update(Object bean, String... updateColumnNames) {
		boolean isOk = true;
		try {
			mDBClient.update(bean, updateColumnNames);
		} catch (Exception e) {
			isOk = false;
			if (e != null) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	/**
	 * Unlike the search methods, DbException is not caught here and reaches the caller.
	 */
	public synchronized <T> Object findFirst(Selector builder) throws DbException {
		return mDBClient.findFirst(builder);
	}
	
	
	public synchronized long count(Selector builder) throws DbException {
		return mDBClient.count(builder);
	}


	/**
	 * search by id
	 */
	public synchronized <T> Object searchOne(Class<T> clz, int id) {
		Object object = null;
		try {
			object = mDBClient.findFirst(Selector.from(clz).where(
					WhereBuilder.b("id", "=", id)));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return object;
	}
	
	/**
	 * search frist one objet with desc
	 */
	public synchronized <T> Object searchOneOrderBy(Class<T> clz,
			String orderByColumn) {
		Object object = null;
		try {
			object = mDBClient.findFirst(Selector.from(clz).orderBy(orderByColumn, true));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return object;
	}
	
	
	
	/**
	 * search frist one with desc and builder
	 */
	public synchronized <T> Object searchOneOrderByAndBuilder(Class<T> clz,WhereBuilder builder,
			String orderByColumn) {
		Object object = null;
		try {
			object = mDBClient.findFirst(Selector.from(clz).where(builder).orderBy(orderByColumn, true));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return object;
	}
	
	
	/**
	 * search frist one with desc and limit
	 */
	public synchronized <T> Object searchOneOrderByLimitNum(Class<T> clz,
			String orderByColumn ,int limitNum) {
		Object object = null;
		try {
			object = mDBClient.findFirst(Selector.from(clz).orderBy(orderByColumn, true).limit(limitNum));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return object;
	}
	
	
	/**
	 * search all ;
	 */
	public synchronized <T> List<T> search(Class<T> clz) {
		List<T> list = null;
		try {
			list = mDBClient.findAll(Selector.from(clz));

		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * search all order by desc of ID;
	 */
	public synchronized <T> List<T> searchDesc(Class<T> clz) {
		List<T> list = null;
		try {
			// As in search, a failure here is logged and null is returned.
			list = mDBClient.findAll(Selector.from(clz).orderBy("id", true));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * search by some Criteria ;
	 */
	public synchronized <T> List<T> searchCriteria(Class<T> clz, String column,
			String criteria) {
		List<T> list = null;
		try {
			list = mDBClient.findAll(Selector.from(clz).where(
					WhereBuilder.b(column, "=", criteria)));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/***
	 * drop table
	 */
	public synchronized <T> boolean drop(Class<T> clz) {
		boolean isSuccess = false;
		try {
			mDBClient.dropTable(clz);
			isSuccess = true;
		} catch (Exception e) {

		}
		return isSuccess;
	}

}
