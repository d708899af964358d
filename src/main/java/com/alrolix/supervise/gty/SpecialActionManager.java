/*
 * Answers questions about special inspection actions for the logged-in user from the local
 * database. isActioning joins the action, batch, personnel-link and staff tables and reports
 * whether any active row matches the user. getAction picks the first action flagged SFYX = '1'.
 * getSpecialActor and getActors both start from that action, and getActors also needs the user's
 * ActorPool region code to list the people checking that region. Every method catches exceptions,
 * prints them and falls back to false or null.
 */
package com.alrolix.supervise.gty;

import com.alrolix.supervise.gty.bean.ActorPool;
import com.alrolix.supervise.gty.bean.SpecialAction;
import com.alrolix.supervise.gty.bean.ZfryXx;
import com.google.gson.reflect.TypeToken;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.util.BeanUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专项检查管理工具类
 */
@Deprecated
public class SpecialActionManager
{
    /**
	 * 是否处于专项行动中
	 */
	public static boolean isActioning()
	{
		boolean isActioning = false;
		try
		{
		String yhid = SystemConfig.getInstance().getLoginedUser().getUserId();
		// Requires the action, its batch and the user link all to have SFYX = '1'; the user id is
		// escaped before it is placed in the literal.
		String sql = "SELECT zxjcb.ZXJCMC,zxpc.PCMC,ryxx.XM FROM T_ZXJCB zxjcb \n"
				+ "INNER JOIN T_ZXJCB_PC zxpc ON zxjcb.ZXJCBH = zxpc.ZXJCBH\n"
				+ "INNER JOIN T_ZXJCRYGXB rygxb ON rygxb.PCXH = zxpc.XH\n"
				+ "INNER JOIN T_ZFRYXX ryxx ON rygxb.YHID = ryxx.YHID\n"
				+ "WHERE rygxb.YHID = '" + escapeSql(yhid) + "' AND zxjcb.SFYX = '1' AND zxpc.SFYX = '1' AND rygxb.SFYX = '1' ";
		// One returned row is enough to report true.
		JSONObject object = DbHelper.getDao().getSingleValue(sql);
		if (object != null)
		{
			isActioning = true;
		}
		else
		{
			isActioning = false;
		}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isActioning;
	}
	
	public static ActorPool getSpecialActor()
	{
		ActorPool actor = null;
		try
		{
			SpecialAction action = getAction();
			if (action != null)
			{
				// Matches both the user id and the action's serial number and takes the first row,
				// or null when none match.
				actor = DbHelper.getDao().selector(ActorPool.class).where("YHID", "=", SystemConfig.getInstance().getLoginedUser().getUserId()).and("ZXJCBH", "=", action.getSerialNum())
						.findFirst();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return actor;
	}
	
	/**
	 * 查询当前处于有效状态的专项行动
	 */
	public static SpecialAction getAction()
	{
		SpecialAction result = null;
		try
		{
		    result = DbHelper.getDao().selector(SpecialAction.class).where("SFYX", "=", "1").findFirst();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 通过sql查询当前环保人员谁行使专项检查
	 */
	public static List<ZfryXx> getActors()
	{
		List<ZfryXx> result = null;
		try
		{
			SpecialAction action = getAction();
			if (action != null)
			{
				// Needs an ActorPool row for the user, whose region code limits the list to people
				// checking the same region.
				String regionCode = getSpecialActor().getRegionCode();
				String sql =  "SELECT  GXB.YHID, JG.BMMC ZZJGMC, RY.XM " 
						+ "FROM T_ZXJCRYGXB GXB " 
					    + " LEFT JOIN T_ZFRYXX RY ON GXB.YHID=RY.YHID " 
					    + "LEFT JOIN T_ZZJGB JG ON RY.SSJGID=JG.SSJGID "
				        + "INNER JOIN T_ZXJCB_PC PC ON PC.XH=GXB.PCXH "
					    + "WHERE GXB.ZXJCBH='" + escapeSql(action.getSerialNum()) + "' "
					    + "AND GXB.JCDQDM='" + escapeSql(regionCode) + "' "
				        + " AND GXB.SFYX='1' AND PC.SFYX='1' ORDER BY RY.SSJGID ASC";
				
				JSONArray array = DbHelper.getDao().getListValue(sql);
				// An empty result leaves the return value null rather than an empty list.
				if ( array != null && array.length() > 0)
				{
					result = BeanUtil.convertArrayStr2Entitys(array.toString(), new TypeToken<List<ZfryXx>>(){}.getType());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value)
	{
		// Doubles each single quote, so a'b becomes a''b; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
