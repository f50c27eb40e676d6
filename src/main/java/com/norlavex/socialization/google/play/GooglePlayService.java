/*
 * Connects Play in-app billing to a notify server. Purchases are launched in a separate
 * BillingActivity, and owned purchases found by inventory queries are consumed. Each consumed
 * purchase is saved as a row in the local "GooglePlay" table and POSTed as form fields to the
 * notify URL. The single shared instance holds the activity, key, URL and helper that init sets,
 * so init must run first. Queries start from checkIabUnFinishedPurchase or a purchases-updated
 * broadcast and flow through mGotInventoryListener, mConsumeFinishedListener and
 * sendPurchaseNotify. A reply of "success" deletes the stored row, while a non-200 reply or an
 * error makes checkClientUnFinishedPurchase resend all stored rows.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class GooglePlayService implements IabBroadcastReceiver.IabBroadcastListener
{
	/**
	 * Static, so it outlives any one activity; init replaces it and onDestroy unregisters it
	 * through mActivity.
	 */
	private static IabBroadcastReceiver mBroadcastReceiver = null;
	private static GooglePlayService instance = null;
	private static String googleAppId = null;
	private IabHelper mHelper = null;
	/**
	 * Both flags are read and written by executor threads, and clearing either one stops the
	 * matching loop at its next check.
	 */
	private boolean isCheckingClient = false;
	private boolean isCheckingIab = false;
	private Activity mActivity = null;
	private String publicKey = null;
	private String currentSku = null;
	private String mNotifyUrl = null;
	private IabInventoryListener mIabInventoryListener = null;
	/**
	 * Set by requestPurchase and matched in onActivityResult; the initial -1 matches no request
	 * until a purchase has been started.
	 */
	private int currentRequestCode = -1;
	/**
	 * Consumes at most one owned purchase per query: the first SKU that has a non-null Purchase
	 * and passes verifyDeveloperPayload. Any other owned SKUs wait for a later query.
	 * mIabInventoryListener is told exactly once on every path, including failure.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			AGSDebugUtil.logPrint("[BillingService][onQueryInventoryFinished():START]");
			
			if( result.isFailure() )
			{
				if(mIabInventoryListener != null)	mIabInventoryListener.onFinished(inventory, result);
				AGSDebugUtil.showErrorCode(mActivity, "BS001");
				AGSDebugUtil.logPrint("[BillingService][onQueryInventoryFinished():END]");
				return;
			}
			
			List<String> skuList = inventory.getAllOwnedSkus();
			if(skuList != null && skuList.size() > 0)
			{
				try
				{	
					// currentSku is left at the last SKU examined, so after a loop with no match
					// it names the final SKU in the list.
					boolean hasVerified = false;
					for(int i = 0; i < skuList.size(); i++)
					{
						currentSku = skuList.get(i);
						Purchase purchase = inventory.getPurchase(currentSku);
						if(purchase != null && verifyDeveloperPayload(purchase))
						{
							hasVerified = true;
							break;
						}
					}
					
					if(hasVerified)
					{
						AGSDebugUtil.logPrint("[BillingService][onQueryInventoryFinished():currentSku = " + currentSku + "]");
						
						// The consume is asynchronous, so the listener below is notified before
						// consumption finishes.
						getIabHelper().consumeAsync(inventory.getPurchase(currentSku), mConsumeFinishedListener);
						
						if(mIabInventoryListener != null)	mIabInventoryListener.onFinished(inventory, result);
						
						AGSDebugUtil.logPrint("[BillingService][onQueryInventoryFinished():END]");
						
						return;
					}
				}
				catch (Exception e)
				{
					AGSDebugUtil.showErrorCode(mActivity, "BS002");
					AGSDebugUtil.logErrorPrint("[BillingService][onQueryInventoryFinished():e = " + e.getMessage() + "]");
				}
			}
			
			if(mIabInventoryListener != null)	mIabInventoryListener.onFinished(inventory, result);
			
			AGSDebugUtil.logPrint("[BillingService][onQueryInventoryFinished():END]");
		}
	};
	
	/**
	 * After a successful consume, the purchase is first written to the local table and then sent
	 * to the server. The row remains stored until sendPurchaseNotify gets a confirming reply, so a
	 * failed send can be retried from the table.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	{
	    public void onConsumeFinished(Purchase purchase, IabResult result) 
	    {
	    	AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():START]");
	    	// Uses the device clock at consume time, not a time taken from the purchase record.
	    	String purchaseTime = String.valueOf(System.currentTimeMillis());
	    	AGSDebugUtil.logPrint("purchaseTime = " + purchaseTime);
	    	
	        // Null purchase, a purchase state other than 0, and a failed result each show a
	        // different error code, and none of them stores or sends anything.
	        if( purchase == null )
	        {
	        	AGSDebugUtil.showErrorCode(mActivity, "BS003");
	        }
	        else if( purchase.getPurchaseState() != 0 )
	        {
	        	AGSDebugUtil.showErrorCode(mActivity, "BS004");
	        }
	        else if( result.isSuccess() )
	        {
	        	try
	        	{
	        		String signature = purchase.getSignature();
	        		AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():signature = " + signature + "]");
	        		
	        		String data = purchase.getOriginalJson();
	        		AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():data = " + data + "]");
	        		
	        		String orderId = purchase.getOrderId();
	        		String extra_1 = purchase.getDeveloperPayload();
	        		
	        		AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():orderId = " + orderId + "]");
	        		ContentValues values = new ContentValues();
		        	values.put("appId", googleAppId);
		        	values.put("orderId", orderId);
		        	values.put("signature", signature);
		        	values.put("data", data);
		        	values.put("purchaseTime", purchaseTime);
		        	values.put("extra_1", extra_1);
		        	
		        	AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():REPLACE DATA START]");
		    		IabDBManager dbManager = new IabDBManager(mActivity);
		    		// Replace rather than insert, so storing the same purchase again overwrites
		    		// the existing row instead of failing.
		    		dbManager.tableReplace("GooglePlay", null, values);
		    		dbManager.closeDB();
		    		AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():REPLACE DATA END]");
		    		
		    		AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():PREPARE NOTIFY START]");
		    		// orderId is the column used to delete this row once the server confirms it.
		    		sendPurchaseNotify(values, "orderId", orderId);
		    		AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():PREPARE NOTIFY END]");
		    		
		    		AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():END]");
	        	}
	        	catch (Exception e)
	        	{
	        		AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():REPLACE DATA ERROR]");
	        		AGSDebugUtil.showErrorCode(mActivity, "BS005");
	        		AGSDebugUtil.logErrorPrint("e = " + e.getMessage());
	        	}
	        }
	        else
	        {
	        	AGSDebugUtil.showErrorCode(mActivity, "BS006");
	        }
	    }
	};
	
	/**
	 * 接收到广播后的操作
	 */
	@Override
	public void receivedBroadcast()
	{
		// Re-queries only after the helper's setup has finished; a broadcast that arrives earlier
		// is ignored.
		if(mActivity != null && mHelper != null && mGotInventoryListener != null && mHelper.getSetupDone())
		{
			AGSDebugUtil.logPrint("[BillingService][receivedBroadcast():start queryInventoryAsync]");
			
			try
			{
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} 
			catch (IabHelper.IabAsyncInProgressException e) 
			{
				e.printStackTrace();
				AGSDebugUtil.showErrorCode(mActivity, "BS033");
			}
		}
	}
	
	/**
	 * 资源释放
	 */
	public void onDestroy()
	{
		if( mHelper != null )
		{
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
		
		if( mBroadcastReceiver != null )
		{
			// Uses mActivity, so onDestroy depends on init having set it whenever a receiver is
			// registered.
			mActivity.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		
		// Clearing the flags ends any running check loop at its next test.
		isCheckingIab = false;
		isCheckingClient = false;
	}
	
	/**
	 * Activity回调响应方法
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Needs both the request code saved by requestPurchase and resultCode 0; any other
		// combination reports SubmitFailed.
		if( requestCode == currentRequestCode && resultCode == 0 )
		{
			// A missing "status" extra makes getStringExtra return null, and calling equals on it
			// throws.
			if( data == null || !data.getStringExtra("status").equals("success") )
			{
				if(AGSHelper.onAGSDataSubmitCallback != null)	AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
			}
			else
			{
				String orderId = data.getStringExtra("orderId");
				String signature = data.getStringExtra("signature");
				String purchaseData = data.getStringExtra("data");
				String purchaseTime = data.getStringExtra("purchaseTime");
				
				ContentValues values = new ContentValues();
				values.put("appId", googleAppId);
				values.put("orderId", orderId);
				values.put("signature", signature);
				values.put("data", purchaseData);
				values.put("purchaseTime", purchaseTime);
				
				// No local row is written on this path, so the delete by orderId after a confirmed
				// reply matches only a row stored earlier under the same order id.
				getInstance().sendPurchaseNotify(values, "orderId", orderId);
			}
		}
		else
		{
			if(AGSHelper.onAGSDataSubmitCallback != null)	AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
		}
	}
	
	/**
	 * 获取Google支付服务的实例
	 */
	public static synchronized GooglePlayService getInstance()
	{
		// Lazily created under the class lock, so concurrent first calls still share one instance.
		if( instance == null )
		{
			instance = new GooglePlayService();
		}
		
		return instance;
	}
	
	/**
	 * 初始化Google支付服务
	 */
	public void init(Activity activity, String payKey, String notifyUrl)
	{
		AGSDebugUtil.logPrint("[BillingService][init():START]");
		
		// Every later method reads these fields, so init must come before purchases, checks or
		// notifications.
		mActivity = activity;
		publicKey = payKey;
		mNotifyUrl = notifyUrl;
		googleAppId = activity.getPackageName();
		
		// Only creates the helper; its setup is started later, in checkIabUnFinishedPurchase when
		// setup is not done.
		initHelper(mActivity, false);
        
		mBroadcastReceiver = new IabBroadcastReceiver(this);
		IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		// On API 33 (TIRAMISU) and later, a receiver registered at runtime must declare whether it
		// is exported, so the flag is passed only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			mActivity.registerReceiver(mBroadcastReceiver, broadcastFilter, Context.RECEIVER_EXPORTED);
		}
		else
		{
			mActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);
		}
		AGSDebugUtil.logPrint("[BillingService][init():register a new IabBroadcastReceiver]");
        
		AGSDebugUtil.logPrint("[BillingService][init():END]");
	}
	
	/**
	 * 执行支付购买请求
	 */
	public void requestPurchase(final Activity activity, final String sku, final String orderId, final int requestCode)
	{
		AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
		{
			public void run()
			{
				// Saved before the activity is started so that onActivityResult can recognise the
				// reply.
				currentRequestCode = requestCode;
				
				Intent intent = new Intent(activity, BillingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("sku", sku);
				bundle.putString("orderId", orderId);
				bundle.putString("appId", googleAppId);
				bundle.putString("payKey", publicKey);
				bundle.putInt("requestCode", requestCode);
				
				intent.putExtras(bundle);
				
				// Started from an executor thread; the result comes back through the activity's
				// onActivityResult, which must forward to this class.
				activity.startActivityForResult(intent, requestCode);
			}
		});
	}
	
	/**
	 * 检测当前用户已拥有的商品中是否有未消耗的订单
	 */
	public void checkIabUnFinishedPurchase() 
	{
		AGSDebugUtil.logPrint("[BillingService][checkIabUnFinishedPurchase():START]");
		
		// Clearing the flag stops an earlier loop before the new task sets it again.
		if( isCheckingIab ) isCheckingIab = false;
		
		AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
		{
			public void run()
			{
				// Gives this pooled thread a Looper for the setup and query callbacks. Looper.loop
				// at the end then blocks the thread in its message loop.
				Looper.prepare();
				
				AGSDebugUtil.logPrint("[BillingService][checkIabThread - run():START]");
				
				isCheckingIab = true;
				
				// Both branches clear the flag, so the body runs once. It either queries right
				// away or starts setup and queries from the setup callback.
				while( isCheckingIab )
				{
					if( getIabHelper() != null && getIabHelper().getSetupDone() )
					{
						try
						{
							getIabHelper().queryInventoryAsync(mGotInventoryListener);
						} 
						catch (IabHelper.IabAsyncInProgressException e) 
						{
							e.printStackTrace();
							AGSDebugUtil.showErrorCode(mActivity, "BS012");
						}
						
						isCheckingIab = false;
					}
					else
					{
						if( getIabHelper() != null )
						{
							getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() 
				        	{
				                public void onIabSetupFinished(IabResult result)
				                {
				                	if( !result.isSuccess() )
				                	{
				                		AGSDebugUtil.showErrorCode(mActivity, "BS013");
				                	}
				                	else
				                	{
				                		try
				                		{	
				                			getIabHelper().queryInventoryAsync(mGotInventoryListener);
										} 
				                		catch (IabHelper.IabAsyncInProgressException e)
										{
											e.printStackTrace();
											AGSDebugUtil.showErrorCode(mActivity, "BS014");
										}
				                	}
				                }
				        	});
						}
						
						isCheckingIab = false;
					}
					
					continue;
				}
				
				AGSDebugUtil.logPrint("[BillingService][checkIabThread - run():END]");
				
				// Blocks this executor thread in the message loop until the loop is quit.
				Looper.loop();
			}
		});
		
		AGSDebugUtil.logPrint("[BillingService][checkIabUnFinishedPurchase():END]");
	}

	/**
	 * 检测本地保存的数据中是否有被消耗的订单
	 */
	public void checkClientUnFinishedPurchase()
	{
		AGSDebugUtil.logPrint("[BillingService][checkClientUnFinishedPurchase():START]");
		
		// Setting the flag to false stops a send loop that is already running, at its next check,
		// before the new task starts.
		if( isCheckingClient ) isCheckingClient = false;
		
		AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
		{
			public void run()
			{
				AGSDebugUtil.logPrint("[CheckClientThread][run():START]");
				
				isCheckingClient = true;
			
				IabDBManager dbManager = new IabDBManager(mActivity);
				Cursor cursor = dbManager.tableSelectAll("GooglePlay");
				if(cursor != null && cursor.moveToFirst()) 
				{
					int total = cursor.getCount();
					AGSDebugUtil.logPrint("[CheckClientThread][run():total = " + total + "]");
					
					int count = 0;
					// Sends each stored row and then waits 60 seconds (1000 × 60 ms), including
					// after the last row. Three rows are sent at 0, 60 and 120 seconds, and the
					// task ends after about 180 seconds.
					while(isCheckingClient && !cursor.isAfterLast()) 
					{
						String data = cursor.getString(cursor.getColumnIndex("data"));
						String appId = cursor.getString(cursor.getColumnIndex("appId"));
						String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
						String signature = cursor.getString(cursor.getColumnIndex("signature"));
						String purchaseTime = cursor.getString(cursor.getColumnIndex("purchaseTime"));
						
						AGSDebugUtil.logPrint("[CheckClientThread][run():PREPARE NOTIFY START][" + count + "]");
						
						ContentValues values = new ContentValues();
						values.put("appId", appId);
						values.put("orderId", orderId);
						values.put("signature", signature);
						values.put("data", data);
						values.put("purchaseTime", purchaseTime);
						
						sendPurchaseNotify(values, "orderId", orderId);
						
						AGSDebugUtil.logPrint("[CheckClientThread][run():PREPARE NOTIFY END][" + count + "]");
						
						try 
						{
							Thread.sleep(1000 * 60);
						} 
						catch (InterruptedException e) 
						{
							// An interrupt stops the loop after the current row.
							isCheckingClient = false;
							
							e.printStackTrace();
							AGSDebugUtil.logPrint("[CheckClientThread][run():ERROR]");
							AGSDebugUtil.showErrorCode(mActivity, "BS022");
						}
						
						cursor.moveToNext();
						
						++count;
					}
				}
				
				if(cursor != null) cursor.close();
				
				isCheckingClient = false;
				
				AGSDebugUtil.logPrint("[CheckClientThread][run():END]");
			}
		});
		
		AGSDebugUtil.logPrint("[BillingService][checkClientUnFinishedPurchase():END]");
	}
	
	/**
	 * 发送支付订单通知
	 */
	public void sendPurchaseNotify(final ContentValues values, final String columnName, final String columnValue)
	{
		AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
		{
			public void run()
			{
				// With no notify URL, nothing is sent, no callback fires and stored rows remain.
				if(mNotifyUrl == null || mNotifyUrl.length() <= 0)
				{
					return;
				}
				
				PrintWriter printWriter = null;
				BufferedReader bufferedReader = null;
				StringBuffer responseResult = new StringBuffer();
				
				// Built before connecting; a body that could not be fully built is still sent.
				String paramString = getUrlParamString(values);
				AGSDebugUtil.logPrint("[sendPurchaseNotify():paramString = " + paramString + "]");

				HttpURLConnection httpUrlConnection = null;
				try
	    		{
					URL url = new URL(mNotifyUrl);
					httpUrlConnection = (HttpURLConnection) url.openConnection();
					httpUrlConnection.setDoOutput(true);
					httpUrlConnection.setDoInput(true);
					httpUrlConnection.setRequestMethod("POST");
	            	
					printWriter = new PrintWriter(httpUrlConnection.getOutputStream());
					printWriter.print(paramString);
					printWriter.flush();
					
					int responseCode = httpUrlConnection.getResponseCode();
					AGSDebugUtil.logPrint("[sendPurchaseNotify():responseCode = " + responseCode + "]");
					
					// Any code other than 200 falls to the retry branch.
					if( responseCode == 200 )
					{
						bufferedReader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));

						String line;
						while ((line = bufferedReader.readLine()) != null)
						{
							responseResult.append(line);
						}
						AGSDebugUtil.logPrint("[sendPurchaseNotify():responseResult = " + responseResult + "]");
						
						// The reply body is compared with its line breaks removed, because the
						// lines are joined without separators.
						if(responseResult.toString().equals("success"))
						{
							if(mActivity != null && columnName != null && columnValue != null)
							{
								IabDBManager dbManager = new IabDBManager(mActivity);
								String whereClause = columnName + "=?";
								String[] whereArgs = new String[]{ columnValue };
								dbManager.tableDelete("GooglePlay", whereClause, whereArgs);
							}
							
		        			if(AGSHelper.onAGSDataSubmitCallback != null)	AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), values);
						}
						else
						{
							// When the reply is not "success" but occurs inside the purchase JSON,
							// the row is deleted and success is reported. Otherwise the row is
							// still deleted and failure is reported, so it is not resent.
							String data = values.getAsString("data");
		        			if(data.contains(responseResult.toString()))
		        			{
		        				if(mActivity != null && columnName != null && columnValue != null)
		    					{
		        					IabDBManager dbManager = new IabDBManager(mActivity);
		        					String whereClause = columnName + "=?";
		        					String[] whereArgs = new String[]{ columnValue };
		        					dbManager.tableDelete("GooglePlay", whereClause, whereArgs);
		        					
		        					if(AGSHelper.onAGSDataSubmitCallback != null)	AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), values);
		    					}
		        				else
		        				{
		        					if(AGSHelper.onAGSDataSubmitCallback != null)	AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
		        				}
		        			}
		        			else
		        			{
		        				if(mActivity != null && columnName != null && columnValue != null)
		    					{
		        					IabDBManager dbManager = new IabDBManager(mActivity);
		        					String whereClause = columnName + "=?";
		        					String[] whereArgs = new String[]{ columnValue };
		        					dbManager.tableDelete("GooglePlay", whereClause, whereArgs);
		        				}
		        				
		        				if(AGSHelper.onAGSDataSubmitCallback != null)	AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
		        			}
						}
					}
					else
					{
	        			// A retry means resending every stored row through
	        			// checkClientUnFinishedPurchase, not only this one.
	        			if(AGSHelper.onAGSDataSubmitCallback != null)	AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
	        			
	        			checkClientUnFinishedPurchase();
					}
	    		}
				catch ( Exception  e) 
	            {
	            	AGSDebugUtil.logErrorPrint("[sendPurchaseNotify():e = " + e.getMessage() + "]");
					
					if(AGSHelper.onAGSDataSubmitCallback != null)	AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
					
					checkClientUnFinishedPurchase();
				}
	            finally
	            {
	                // Disconnects before the streams are closed.
	                if( httpUrlConnection != null )
	                {
	                	httpUrlConnection.disconnect();
	                }
	                
	                try 
	                {
	                	if( printWriter != null )	printWriter.close();
	                	if( bufferedReader != null )	bufferedReader.close();
	    				
	    			} 
	                catch (IOException e) 
	    			{
	                	AGSDebugUtil.logErrorPrint("[sendPurchaseNotify():ex = " + e.getMessage() + "]");
	    			}
	            }
			}
		});
	}
	
	/**
	 * 获取用于响应支付的helper对象
	 */
	public IabHelper getIabHelper()
	{
		return mHelper;
	}
	
	public void setOnIabInventoryListener(IabInventoryListener listener)
	{
		// Only the first listener is kept, and later calls leave it unchanged.
		if(mIabInventoryListener == null)
		{
			mIabInventoryListener = listener;
		}
	}
	
	/**
	 * 构造函数
	 */
	private GooglePlayService()
	{
		
	}
	
	/**
	 * 验证订单（目前总是通过）
	 */
	private boolean verifyDeveloperPayload(Purchase purchase)
	{
		AGSDebugUtil.logPrint("[BillingService][verifyDeveloperPayload():START]");
		
		// Returns true for every purchase, so the first owned SKU with a purchase is always
		// chosen.
		boolean isOK = true;
		
		AGSDebugUtil.logPrint("[BillingService][verifyDeveloperPayload():isOK = " + isOK + "]");
    	
		AGSDebugUtil.logPrint("[BillingService][verifyDeveloperPayload():END]");
    	
		return isOK;
	}
	
	/**
	 * 合成请求url参数字符串
	 */
	private String getUrlParamString(ContentValues values)
	{
		// Produces "appId=…&orderId=…&signature=…&data=…&purchaseTime=…" in that fixed order, with
		// each value URL-encoded as UTF-8. A missing or null field throws, which is caught, so
		// only the pairs appended before it are returned.
		StringBuffer stringBuffer = new StringBuffer();
		
		try 
		{
        	// Null or empty values give an empty string.
        	if(values != null && values.size() > 0) 
    		{
        		String appId = values.get("appId").toString();
        		stringBuffer.append("appId=" + URLEncoder.encode(appId, "utf-8") + "&");
        		
        		String orderId = values.get("orderId").toString();
        		stringBuffer.append("orderId=" + URLEncoder.encode(orderId, "utf-8") + "&");
        		
        		String signature = values.get("signature").toString();
        		stringBuffer.append("signature=" + URLEncoder.encode(signature, "utf-8") + "&");
        		
        		String data = values.get("data").toString();
        		stringBuffer.append("data=" + URLEncoder.encode(data, "utf-8") + "&");
        		
        		String purchaseTime = values.get("purchaseTime").toString();
        		stringBuffer.append("purchaseTime=" + URLEncoder.encode(purchaseTime, "utf-8"));
    		}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AGSDebugUtil.showErrorCode(mActivity, "BS032");
		}
		
		return stringBuffer.toString();
	}
	
	/**
	 * 初始化helper
	 */
	private void initHelper(Activity activity, boolean openLog)
	{
		AGSDebugUtil.logPrint("[BillService][initHelper():START]");
		
		// Receives the public key saved by init, so init must assign publicKey before calling
		// this.
		mHelper = new IabHelper(activity, publicKey);
		mHelper.enableDebugLogging(openLog);
		
		AGSDebugUtil.logPrint("[BillService][initHelper():END]");
	}
}
