/*
 * Parses an engine command string into fields split on "@" and hands out typed views over those
 * fields. AGMCommand keeps the full array and parses field 0 as the integer id. Each getter builds
 * a wrapper only when the array has enough fields for that wrapper's accessors, and returns null
 * otherwise. The wrappers share that one array through AGMCmd and read fixed positions, so field 1
 * is always the first parameter.
 */
package com.norlavex.manager.bean;

import com.norlavex.manager.utils.AGMDebugUtil;

/**
 * 引擎指令：各字段以"@"连接，字段0为指令id，参数从字段1开始
 */
public class AGMCommander
{
	public static class AGMCommand
	{
		private final String[] commandArray;
		private int commandId = -1;

		public AGMCommand(String command)
		{
			// The limit of -1 keeps trailing empty fields: "5@a@" gives the three fields "5", "a"
			// and "", so an empty last parameter still counts toward the size checks.
			commandArray = command.split("@", -1);
			try
			{
				// For a non-numeric id such as "x@a", the id stays -1 and the fields are still
				// kept.
				commandId = Integer.parseInt(commandArray[0].trim());
			} catch (NumberFormatException e)
			{
				AGMDebugUtil.logErrorPrint("[AGMCommand][bad command id: " + command + "]");
			}
		}

		public int getCommandId()
		{
			return commandId;
		}

		public String[] getCommandArray()
		{
			return commandArray;
		}

		public int getCommandSize()
		{
			return commandArray.length;
		}

		// 字段不足时返回null
		public LoginCmd getLoginCmd()
		{
			// Each threshold is the highest index the wrapper reads, so the array holds one more
			// field than that index; LoginCmd reads f[1] and needs at least two fields.
			return getCommandSize() > 1 ? new LoginCmd(commandArray) : null;
		}

		public LogoutCmd getLogoutCmd()
		{
			return getCommandSize() > 1 ? new LogoutCmd(commandArray) : null;
		}

		public UserCenterCmd getUserCenterCmd()
		{
			return getCommandSize() > 1 ? new UserCenterCmd(commandArray) : null;
		}

		public SwitchAccountCmd getsSwitchAccountCmd()
		{
			return getCommandSize() > 1 ? new SwitchAccountCmd(commandArray) : null;
		}

		public SetFloatViewCmd getSetFloatViewCmd()
		{
			return getCommandSize() > 1 ? new SetFloatViewCmd(commandArray) : null;
		}

		public PurchaseCmd getPurchaseCmd()
		{
			// "5@cb@p@o" has 4 fields and gives null; appending "@100" makes 5 fields and a
			// PurchaseCmd whose amount is "100".
			return getCommandSize() > 4 ? new PurchaseCmd(commandArray) : null;
		}

		public UserInfoSubmitCmd getUserInfoSubmitCmd()
		{
			// UserInfoSubmitCmd reads up to f[5], so it needs at least six fields.
			return getCommandSize() > 5 ? new UserInfoSubmitCmd(commandArray) : null;
		}

		public BeginnerMissionStatusCmd getBeginnerMissionStatusCmd()
		{
			return getCommandSize() > 1 ? new BeginnerMissionStatusCmd(commandArray) : null;
		}

		public SystemShareCmd getSystemShareCmd()
		{
			return getCommandSize() > 2 ? new SystemShareCmd(commandArray) : null;
		}

		public SDKShareCmd getSDKShareCmd()
		{
			return getCommandSize() > 4 ? new SDKShareCmd(commandArray) : null;
		}
	}

	/**
	 * Holds the AGMCommand's own array rather than a copy, so every wrapper and getCommandArray
	 * see the same fields.
	 */
	static abstract class AGMCmd
	{
		final String[] f;

		AGMCmd(String[] fields)
		{
			f = fields;
		}
	}

	/** 1:登录回调脚本名 */
	public static class LoginCmd extends AGMCmd
	{
		LoginCmd(String[] fields)
		{
			super(fields);
		}

		public String getLoginCallbackScriptName()
		{
			return f[1];
		}
	}

	/** 1:登出回调脚本名 */
	public static class LogoutCmd extends AGMCmd
	{
		LogoutCmd(String[] fields)
		{
			super(fields);
		}

		public String getCallbackScriptName()
		{
			return f[1];
		}
	}

	/** 1:回调脚本名 */
	public static class UserCenterCmd extends AGMCmd
	{
		UserCenterCmd(String[] fields)
		{
			super(fields);
		}

		public String getCallbackScriptName()
		{
			return f[1];
		}
	}

	/** 1:切换账号回调脚本名 */
	public static class SwitchAccountCmd extends AGMCmd
	{
		SwitchAccountCmd(String[] fields)
		{
			super(fields);
		}

		public String getCallbackScriptName()
		{
			return f[1];
		}
	}

	/** 1:是否显示悬浮按钮 */
	public static class SetFloatViewCmd extends AGMCmd
	{
		SetFloatViewCmd(String[] fields)
		{
			super(fields);
		}

		public boolean isShow()
		{
			// Boolean.parseBoolean is true only for "true" in any letter case; any other text,
			// including "1", gives false.
			return Boolean.parseBoolean(f[1]);
		}
	}

	/** 1:支付回调脚本名 2:商品id 3:订单号 4:金额 */
	public static class PurchaseCmd extends AGMCmd
	{
		PurchaseCmd(String[] fields)
		{
			super(fields);
		}

		public String getCallbackScriptName()
		{
			return f[1];
		}

		public String getProductId()
		{
			return f[2];
		}

		public String getOrderId()
		{
			return f[3];
		}

		/**
		 * The amount is returned as raw text and is never parsed as a number here.
		 */
		public String getAmount()
		{
			return f[4];
		}
	}

	/** 1:角色id 2:角色名 3:角色等级 4:服务器id 5:服务器名 */
	public static class UserInfoSubmitCmd extends AGMCmd
	{
		UserInfoSubmitCmd(String[] fields)
		{
			super(fields);
		}

		public String getRoleId()
		{
			return f[1];
		}

		public String getRoleName()
		{
			return f[2];
		}

		public String getRoleLevel()
		{
			return f[3];
		}

		public String getServerId()
		{
			return f[4];
		}

		public String getServerName()
		{
			return f[5];
		}
	}

	/** 1:新手任务状态 */
	public static class BeginnerMissionStatusCmd extends AGMCmd
	{
		BeginnerMissionStatusCmd(String[] fields)
		{
			super(fields);
		}

		public String getMissionStatus()
		{
			return f[1];
		}
	}

	/** 1:分享标题 2:分享内容 */
	public static class SystemShareCmd extends AGMCmd
	{
		SystemShareCmd(String[] fields)
		{
			super(fields);
		}

		public String getTitle()
		{
			return f[1];
		}

		public String getText()
		{
			return f[2];
		}
	}

	/** 1:标题 2:内容 3:图片地址 4:链接 (AGSManager.openShare的参数) */
	public static class SDKShareCmd extends AGMCmd
	{
		SDKShareCmd(String[] fields)
		{
			super(fields);
		}

		public String getTitle()
		{
			return f[1];
		}

		public String getText()
		{
			return f[2];
		}

		public String getAddress()
		{
			return f[3];
		}

		public String getUrl()
		{
			return f[4];
		}
	}
}
