/*
 * Runs the register-or-bind screen, where the user enters a mobile number or email, a verification
 * code and a password. initData turns a generic Register or Bind request into its mobile or email
 * variant from the passport policy. It also registers a NewAccountReceiver and creates the
 * progress dialog and a 60-second NewAccountCDT. onClick checks the input, then asks NativeManager
 * either to send a code (starting the countdown) or to submit the account. Each result comes back
 * as a broadcast that the receiver handles through the static me and agpProgress, plus the fields
 * isSend, isLoginSuccess and newAccountAGPPlayer. initData must run before initViews, because
 * initViews reads passportPolicy, and changeUI runs on every resume and after each mode switch.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.a.AGPPlayer;
import com.norlavex.platform.b.AGPDBManager;
import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPIgawHelper;
import com.norlavex.platform.components.AGPOperation;
import com.norlavex.platform.components.AGPPassportPolicy;
import com.norlavex.platform.components.AGPProgressDialog;
import com.norlavex.platform.components.AGPTools;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPFileUtil;
import com.norlavex.platform.utils.AGPFormatUtil;
import com.norlavex.platform.utils.AGPResUtil;
import com.norlavex.platform.views.AGPAutoScaleMinSizeTextView;

import java.util.HashMap;
import java.util.Map;

public class AGPNewAccountActivity extends Activity implements View.OnClickListener{

	/**
	 * These are static so NewAccountCDT and NewAccountReceiver can reach the screen. Each onCreate
	 * overwrites them, so if two instances are alive both fields point at the newer one. The
	 * instance they point at clears them in onDestroy.
	 */
	static Activity me = null;
	static AGPProgressDialog agpProgress = null;
	/**
	 * Registered in initData and unregistered in onDestroy only when non-null, so the two stay
	 * paired for this instance.
	 */
	private NewAccountReceiver newAccountReceiver = null;
		
	/**
	 * Package-private so NewAccountCDT can enable or disable it and rewrite its text from outside
	 * the activity.
	 */
	AGPAutoScaleMinSizeTextView asstvNewAccountGetVerifyCode;
	private ImageButton ibHeadClose;
	private TextView tvNewAccountAgreement;
	private ImageButton ibNewAccountAgreement;
	private Button btnBindNewConfirm;
	private Button btnNewAccountOtherWay;
	private EditText etNewAccountInputFirst;
	private EditText etNewAccountInputSecond;
	private EditText etNewAccountInputThird;
	
	
	/**
	 * Resource ids are looked up by name at runtime and kept here so onClick can tell which view
	 * was tapped by comparing v.getId().
	 */
	private int asstvNewAccountGetVerifyCodeId;
	private int ibHeadCloseId;
	private int tvNewAccountAgreementId;
	private int ibNewAccountAgreementId;
	private int btnBindNewConfirmId;
	private int btnNewAccountOtherWayId;
	private int etNewAccountInputFirstId;
	private int etNewAccountInputSecondId;
	private int etNewAccountInputThirdId;
	
	
	/**
	 * Starts true, so a user who never taps the agreement icon passes the agreement check on
	 * confirm.
	 */
	private boolean isAgreementChecked = true;
	/**
	 * Holds an AGPOperation ordinal; -1 means the intent carried no "operationCode" extra, and
	 * then no mode branch in this class matches.
	 */
	private int operationCode = -1;
	private int passportPolicy = -1;
	
	/**
	 * Read from the input fields at click time, so they always reflect the latest text rather than
	 * a live binding.
	 */
	private String account;
	private String verifyCode;
	private String password;
	
	
	/**
	 * Filled in step by step by NewAccountReceiver across the register, login and queryAccount
	 * broadcasts before it is written to the player database.
	 */
	AGPPlayer newAccountAGPPlayer = null;
	NewAccountCDT newAccountCDT = null;
	/**
	 * Set true by the receiver once a code request succeeds and false when the countdown ends or
	 * the request fails; while true, taps on the get-code view do nothing.
	 */
	boolean isSend = false;
	/**
	 * Set by the receiver when login succeeds and read when the following queryAccount result
	 * arrives, to choose between storing the player and reporting failure.
	 */
	boolean isLoginSuccess = false;
	
	/**
	 * Example: operationCode Bind with a tw policy becomes BindEmail, while Bind with cn becomes
	 * BindMobile. Codes other than Register and Bind are kept as passed in.
	 */
	private void initData(){
		me = this;
		operationCode = this.getIntent().getIntExtra("operationCode", -1);
		passportPolicy = AGPCore.getInstance().getConfig().getPassportPolicy();
		if(operationCode == AGPOperation.Register.ordinal()){
			if(passportPolicy == AGPPassportPolicy.cn.ordinal()){
				operationCode = AGPOperation.RegisterMobile.ordinal();
			}else {
				operationCode = AGPOperation.RegisterEmail.ordinal();
			}
		}else if(operationCode == AGPOperation.Bind.ordinal()){
			if(passportPolicy == AGPPassportPolicy.cn.ordinal()){
				operationCode = AGPOperation.BindMobile.ordinal();
			}else {
				operationCode = AGPOperation.BindEmail.ordinal();
			}
		}
		// On API 33 (TIRAMISU) and above the receiver is registered with RECEIVER_NOT_EXPORTED, so
		// broadcasts from other apps cannot reach it. Older versions take no flag.
		newAccountReceiver = new NewAccountReceiver(AGPNewAccountActivity.this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norlavex.platform.RECEIVER");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(newAccountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(newAccountReceiver, filter);
		}
		newAccountAGPPlayer = new AGPPlayer();
		agpProgress = new AGPProgressDialog(this);
		// Not cancelable, so the spinner stays up until a receiver branch dismisses it at the end
		// of a request.
		agpProgress.setCancelable(false);
		agpProgress.initView();
		agpProgress.initWindow();
		// Runs for 60000 ms with a tick every 1000 ms; start() is called from onClick only after
		// the account passes the format check.
		newAccountCDT = new NewAccountCDT(this, 60000, 1000);
		
	}

	/**
	 * Only views that act on a tap get this activity as a click listener. The three EditTexts
	 * (account, verification code, password, in that order) are just read in onClick.
	 */
	private void initViews(){
		ibHeadCloseId = AGPResUtil.getId(this, "ib_head_close");
		ibHeadClose = (ImageButton)findViewById(ibHeadCloseId);
		ibHeadClose.setOnClickListener(this);
		
		btnBindNewConfirmId = AGPResUtil.getId(this, "btn_newaccount_confirm");
		btnBindNewConfirm = (Button)findViewById(btnBindNewConfirmId);
		btnBindNewConfirm.setOnClickListener(this);
		
		btnNewAccountOtherWayId = AGPResUtil.getId(this, "btn_newaccount_otherway");
		btnNewAccountOtherWay = (Button)findViewById(btnNewAccountOtherWayId);
		btnNewAccountOtherWay.setOnClickListener(this);
		
		asstvNewAccountGetVerifyCodeId = AGPResUtil.getId(this, "asstv_newaccount_get_verifycode");
		asstvNewAccountGetVerifyCode = (AGPAutoScaleMinSizeTextView)findViewById(asstvNewAccountGetVerifyCodeId);
		asstvNewAccountGetVerifyCode.setOnClickListener(this);
		
		tvNewAccountAgreementId = AGPResUtil.getId(this, "tv_newaccount_agreement");
		tvNewAccountAgreement = (TextView)findViewById(tvNewAccountAgreementId);
		// The tw policy gets its own agreement text; every other policy uses the default string.
		if(passportPolicy == AGPPassportPolicy.tw.ordinal()){
			tvNewAccountAgreement.setText(AGPResUtil.getStringId(this, "egls_agp_agreement_tw"));
		}else {
			tvNewAccountAgreement.setText(AGPResUtil.getStringId(this, "egls_agp_agreement"));
		}		
		tvNewAccountAgreement.setOnClickListener(this);
		
		etNewAccountInputFirstId = AGPResUtil.getId(this, "et_newaccount_input_first");
		etNewAccountInputFirst = (EditText)findViewById(etNewAccountInputFirstId);
		
		etNewAccountInputSecondId = AGPResUtil.getId(this, "et_newaccount_input_second");
		etNewAccountInputSecond = (EditText)findViewById(etNewAccountInputSecondId);
		
		etNewAccountInputThirdId = AGPResUtil.getId(this, "et_newaccount_input_third");
		etNewAccountInputThird = (EditText)findViewById(etNewAccountInputThirdId);
		
		ibNewAccountAgreementId = AGPResUtil.getId(this, "ib_newaccount_agreement");
		ibNewAccountAgreement = (ImageButton)findViewById(ibNewAccountAgreementId);
		ibNewAccountAgreement.setOnClickListener(this);
	}
	
	/**
	 * Sets the account hint to mobile or email and builds the switch button's label as the
	 * "select_enable" string followed by the opposite mode's string. For email modes the switch is
	 * shown only under the cn policy; otherwise it is hidden but still takes its layout space. An
	 * unknown operationCode leaves the UI unchanged.
	 */
	private void changeUI(){
        if(operationCode == AGPOperation.RegisterMobile.ordinal()){
        	etNewAccountInputFirst.setHint(getString(AGPResUtil.getStringId(this, "egls_agp_please_input_mobile")));
        	asstvNewAccountGetVerifyCode.setVisibility(View.VISIBLE);
			btnNewAccountOtherWay.setVisibility(View.VISIBLE);
			btnNewAccountOtherWay.setText(new StringBuilder()
            .append(getString(AGPResUtil.getStringId(this, "egls_agp_select_enable"))).append(getString(AGPResUtil.getStringId(this, "egls_agp_email_register")))
            .toString());
        }else if(operationCode == AGPOperation.RegisterEmail.ordinal()){
        	etNewAccountInputFirst.setHint(getString(AGPResUtil.getStringId(this, "egls_agp_please_input_email")));
        	asstvNewAccountGetVerifyCode.setVisibility(View.VISIBLE);
        	if(passportPolicy == AGPPassportPolicy.cn.ordinal()){
        		btnNewAccountOtherWay.setVisibility(View.VISIBLE);
				btnNewAccountOtherWay.setText(new StringBuilder()
            			.append(getString(AGPResUtil.getStringId(this, "egls_agp_select_enable"))).append(getString(AGPResUtil.getStringId(this, "egls_agp_mobile_register")))
            			.toString());
        	}else {
				btnNewAccountOtherWay.setVisibility(View.INVISIBLE);
			}	
        }else if(operationCode == AGPOperation.BindMobile.ordinal()){
        	etNewAccountInputFirst.setHint(getString(AGPResUtil.getStringId(this, "egls_agp_please_input_mobile")));
        	asstvNewAccountGetVerifyCode.setVisibility(View.VISIBLE);
        	btnNewAccountOtherWay.setVisibility(View.VISIBLE);
			btnNewAccountOtherWay.setText(new StringBuilder()
            .append(getString(AGPResUtil.getStringId(this, "egls_agp_select_enable"))).append(getString(AGPResUtil.getStringId(this, "egls_agp_email_bind")))
            .toString());
        }else if(operationCode == AGPOperation.BindEmail.ordinal()){
        	etNewAccountInputFirst.setHint(getString(AGPResUtil.getStringId(this, "egls_agp_please_input_email")));
        	asstvNewAccountGetVerifyCode.setVisibility(View.VISIBLE);
        	if(passportPolicy == AGPPassportPolicy.cn.ordinal()){
        		btnNewAccountOtherWay.setVisibility(View.VISIBLE);
				btnNewAccountOtherWay.setText(new StringBuilder()
            			.append(getString(AGPResUtil.getStringId(this, "egls_agp_select_enable"))).append(getString(AGPResUtil.getStringId(this, "egls_agp_mobile_bind")))
            			.toString());
        	}else {
				btnNewAccountOtherWay.setVisibility(View.INVISIBLE);
			}	
        }
		
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Tapping get-code validates the account and starts the countdown before the native send
		// call, so the view locks at once. The result later arrives in NewAccountReceiver, which
		// sets isSend or resets the timer.
		if(vId == asstvNewAccountGetVerifyCodeId){
			account = etNewAccountInputFirst.getText().toString();
			if(!isSend){
				// The empty-account toast names the current mode, for example "input register
				// mobile" when in RegisterMobile.
				if(TextUtils.isEmpty(account)){
					if(operationCode == AGPOperation.RegisterMobile.ordinal()){
						Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_please_input_register_mobile")), Toast.LENGTH_SHORT).show();
					}else if(operationCode == AGPOperation.RegisterEmail.ordinal()){
						Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_please_input_register_email")), Toast.LENGTH_SHORT).show();
					}else if(operationCode == AGPOperation.BindMobile.ordinal()){
						Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_please_input_bind_mobile")), Toast.LENGTH_SHORT).show();
					}else if(operationCode == AGPOperation.BindEmail.ordinal()){
						Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_please_input_bind_email")), Toast.LENGTH_SHORT).show();
					}
				}else{				
					if(operationCode == AGPOperation.RegisterMobile.ordinal() || operationCode == AGPOperation.BindMobile.ordinal()){
						if(AGPFormatUtil.isMobile(account) == false){
							Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_mobile_warning_wrong_format")), Toast.LENGTH_SHORT).show();
						}else{
							newAccountCDT.start();
							if(operationCode == AGPOperation.RegisterMobile.ordinal()){
								NativeManager.sendMobileRegisterAuthCode(account);
							}else if(operationCode == AGPOperation.BindMobile.ordinal()){
								NativeManager.sendMobileAuthCode(account);
							}	
						}
					}else if(operationCode == AGPOperation.RegisterEmail.ordinal() || operationCode == AGPOperation.BindEmail.ordinal()){
						if(AGPFormatUtil.isMail(account) == false){
							Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_email_warning_wrong_format")), Toast.LENGTH_SHORT).show();
						}else {
							newAccountCDT.start();
							if(operationCode == AGPOperation.RegisterEmail.ordinal()){
								NativeManager.sendMailRegisterAuthCode(account);
							}else if(operationCode == AGPOperation.BindEmail.ordinal()){
								NativeManager.sendMailAuthCode(account);
							}	
						}
					}							
				}
			}					
		}else if(vId == ibNewAccountAgreementId){
			// Each tap flips the flag and swaps the icon between two drawables, so the icon tracks
			// the flag.
			if(isAgreementChecked){
				isAgreementChecked = false;
				ibNewAccountAgreement.setImageResource(AGPResUtil.getDrawableId(this, "kr_106"));
			}else{
				isAgreementChecked = true;
				ibNewAccountAgreement.setImageResource(AGPResUtil.getDrawableId(this, "kr_106_1"));				
			}
		}else if(vId == btnBindNewConfirmId){
			// Checks run in a fixed order and each failure shows one toast and stops: empty
			// account, bad mobile or email format, empty code, empty password, then an unchecked
			// agreement. Only when all pass is the request sent.
			account = etNewAccountInputFirst.getText().toString();
			verifyCode = etNewAccountInputSecond.getText().toString();
			password = etNewAccountInputThird.getText().toString();
			if(TextUtils.isEmpty(account)){
				if(operationCode == AGPOperation.RegisterMobile.ordinal()){
					Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_please_input_register_mobile")), Toast.LENGTH_SHORT).show();
				}else if(operationCode == AGPOperation.RegisterEmail.ordinal()){
					Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_please_input_register_email")), Toast.LENGTH_SHORT).show();
				}else if(operationCode == AGPOperation.BindMobile.ordinal()){
					Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_please_input_bind_mobile")), Toast.LENGTH_SHORT).show();
				}else if(operationCode == AGPOperation.BindEmail.ordinal()){
					Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_please_input_bind_email")), Toast.LENGTH_SHORT).show();
				}
			}else{
				// The format check is skipped when operationCode matches none of the four modes.
				if(operationCode == AGPOperation.RegisterMobile.ordinal() || operationCode == AGPOperation.BindMobile.ordinal()){
					if(AGPFormatUtil.isMobile(account) == false){
						Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_mobile_warning_wrong_format")), Toast.LENGTH_SHORT).show();
						return;
					}
				}else if(operationCode == AGPOperation.RegisterEmail.ordinal() || operationCode == AGPOperation.BindEmail.ordinal()){
					if(AGPFormatUtil.isMail(account) == false){
						Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_email_warning_wrong_format")), Toast.LENGTH_SHORT).show();
						return;
					}					
				}
				if(TextUtils.isEmpty(verifyCode)){
					Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_please_input_verification_code")), Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(password)){
					Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_please_input_password")), Toast.LENGTH_SHORT).show();
				}else if(!isAgreementChecked){
					if(passportPolicy == AGPPassportPolicy.tw.ordinal()){
						Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_agreement_warning_tw")), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(this, getString(AGPResUtil.getStringId(this, "egls_agp_agreement_warning")), Toast.LENGTH_SHORT).show();
					}					
				}else {
					// The progress dialog stays up until the receiver handles the reply; on a
					// successful register it remains through the follow-up login and queryAccount
					// steps.
					agpProgress.show();
					//cache account and password
					newAccountAGPPlayer.a(account, true);
					newAccountAGPPlayer.c(password, true);					
					// Each mode calls its own native method with the same three arguments in the
					// order account, password, code.
					if(operationCode == AGPOperation.RegisterMobile.ordinal()){
						NativeManager.registerMobile(account, password, verifyCode);
					}else if(operationCode == AGPOperation.RegisterEmail.ordinal()){
						NativeManager.registerMail(account, password, verifyCode);
					}else if(operationCode == AGPOperation.BindMobile.ordinal()){
						NativeManager.bindMobile(account, password, verifyCode);
					}else if(operationCode == AGPOperation.BindEmail.ordinal()){
						NativeManager.bindMail(account, password, verifyCode);
					}
				}
				
			}
		}else if(vId == btnNewAccountOtherWayId){
			// Swaps mobile and email within the same flow (register stays register, bind stays
			// bind), then clears all three fields so input from one mode never carries over to the
			// other.
			if(operationCode == AGPOperation.RegisterMobile.ordinal()){
				operationCode = AGPOperation.RegisterEmail.ordinal();
			}else if(operationCode == AGPOperation.RegisterEmail.ordinal()){
				operationCode = AGPOperation.RegisterMobile.ordinal();
			}else if(operationCode == AGPOperation.BindMobile.ordinal()){
				operationCode = AGPOperation.BindEmail.ordinal();
			}else if(operationCode == AGPOperation.BindEmail.ordinal()){
				operationCode = AGPOperation.BindMobile.ordinal();
			}
			etNewAccountInputFirst.setText("");
			etNewAccountInputSecond.setText("");
			etNewAccountInputThird.setText("");
			changeUI();
		}else if(vId == tvNewAccountAgreementId){
			// The agreement text opens AGPAgreementActivity on top; this screen stays underneath
			// with its state kept.
			startActivity(new Intent(this, AGPAgreementActivity.class));
            
		}else if(vId == ibHeadCloseId){
			// Closing a register flow first opens another screen: AGPAlreadyLoginActivity when
			// playerDb.hasPlayer() is true, otherwise AGPIndexActivity. Bind flows just finish.
			if(operationCode == AGPOperation.RegisterMobile.ordinal() || operationCode == AGPOperation.RegisterEmail.ordinal()){
				AGPDBManager playerDb = new AGPDBManager(this);
	            Intent intent = null;
	            if (playerDb.hasPlayer())
	                intent = new Intent(this, AGPAlreadyLoginActivity.class);
	            else
	                intent = new Intent(this, AGPIndexActivity.class);
	            // The database is closed before the next screen starts, since only the hasPlayer
	            // answer is needed.
	            playerDb.close();
	            startActivity(intent);
	            closeSelf();
			}else if(operationCode == AGPOperation.BindMobile.ordinal() || operationCode == AGPOperation.BindEmail.ordinal()){
				closeSelf();
			}
		}
		
	}	  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData comes before setContentView and initViews because initViews branches on
		// passportPolicy, which initData sets.
		initData();
		setContentView(AGPResUtil.getLayoutId(this, "egls_agp_newaccount_layout"));
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(newAccountReceiver != null){
			unregisterReceiver(newAccountReceiver);
		}		
		// Cancelling stops pending ticks, so the timer never touches this activity's views after
		// it is destroyed.
		newAccountCDT.cancel();
		// The statics are cleared only if they still point at this instance, so destroying an
		// older screen does not wipe a newer one's references.
		if(me == this){
			me = null;
			agpProgress = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode is forwarded to AGPTools; resultCode and data are not used here.
		AGPTools.onActivityResult(this, requestCode);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press does what the close button does and returns true, so the default back
		// handling never finishes the screen. If operationCode matches no mode, the press is
		// consumed and nothing happens. Held-key repeats go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(operationCode == AGPOperation.RegisterMobile.ordinal() || operationCode == AGPOperation.RegisterEmail.ordinal()){
				AGPDBManager playerDb = new AGPDBManager(this);
	            Intent intent = null;
	            if (playerDb.hasPlayer())
	                intent = new Intent(this, AGPAlreadyLoginActivity.class);
	            else
	                intent = new Intent(this, AGPIndexActivity.class);
	            playerDb.close();
	            startActivity(intent);
	            closeSelf();
			}else if(operationCode == AGPOperation.BindMobile.ordinal() || operationCode == AGPOperation.BindEmail.ordinal()){
				closeSelf();
			}
            return true;
        }else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void closeSelf() {
		finish();
	}

	
	/**
	 * 检查运行时权限
	 * @param REQUEST_CODE
	 */
	final void checkRunTimePermission(final int REQUEST_CODE) {
        // Called by NewAccountReceiver after a successful login. The outcome comes back through
        // one of the three callbacks below.
        AGPTools.requestRuntimePermission(this, true, REQUEST_CODE, activeCallback, continueCallback, closedCallback);
    }
    
    /**
     * 用户打开权限
     */
    private OnAGPPermissionActiveCallback activeCallback = new OnAGPPermissionActiveCallback() {
        @Override
        public void onActive(int requestCode) {
        	
        	// On a granted overlay permission, "isRefusedDrawOverlays" is set to "false" and the
        	// whole prop map is written back to the prop file. If the Igaw popup is on, it is
        	// shown and its runnable sends the same flag to Unity. The screen then finishes. Other
        	// request codes are ignored.
        	if(requestCode == AGPTools.DRAW_OVERLAYS){
        		AGPCore.getInstance().getPropData().put("isRefusedDrawOverlays", "false");
    			AGPFileUtil.writePropFile(AGPCore.getInstance().getPropFile(), AGPCore.getInstance().getPropData());
    			if(AGPCore.getInstance().isIgawOn()){
    				AGPCore.getInstance().getIgawHelper().showIgawPopUp(AGPCore.getInstance().getActivity(), AGPIgawHelper.SPACE_KEY_EGLS_LOGIN, new Runnable() {
    					
    					@Override
    					public void run() {
    						Map map = new HashMap();
    						map.put("isRefusedDrawOverlays", "false");
    						SendMessageToUnity.sendMessage(SendMessageToUnity.TYPE_SHOW_IGAW, map);
    					}
    				});
    			}
        		
        		/**
        		 * finish act
        		 */
        		finish();
        	}
        }
    };


    /**
     * 用户提示权限 -> 设置 -> 允许
     * performing further actions  such as to display the reason to request the permission and request it again.
     */
    private OnAGPPermissionContinueCallback continueCallback = new OnAGPPermissionContinueCallback() {
        @Override
        public boolean onContinue(final int requestCode) {
        	// Only DRAW_OVERLAYS is handled: it shows an explanation dialog built on the static me
        	// and returns true. Any other request code returns false without showing anything.
        	if(requestCode == AGPTools.DRAW_OVERLAYS){
        		Builder builder = new AlertDialog.Builder(me);
    			builder.setMessage(AGPResUtil.getStringId(me, "egls_agp_draw_overlays_permission_description"));
    			builder.setPositiveButton(AGPResUtil.getStringId(me, "egls_agp_permsission_manage"), new DialogInterface.OnClickListener() {

                    @Override
    				public void onClick(DialogInterface dialog, int which) {
                    	// The positive button passes the request code to AGPTools.onActivityResult
                    	// with me as the context, then dismisses the dialog.
                    	AGPTools.onActivityResult(me,requestCode);
                        dialog.dismiss();
    				}
    			});

               builder.setNegativeButton(AGPResUtil.getStringId(me, "egls_agp_permsission_deny"), new DialogInterface.OnClickListener() {

                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                   }

               });
    			builder.create().show();
    			return true;
        	}
        	return false;
        }
    };

    /**
     * 用户拒绝权限
     */
    private OnAGPPermissionClosedCallback closedCallback = new OnAGPPermissionClosedCallback() {
        @Override
        public void onClosed(int requestCode, boolean showAlwaysDeniedPermission) {
            // Mirrors activeCallback with the flag set to "true". The prop file is rewritten, the
            // Igaw popup is shown if enabled and the screen finishes.
            if(requestCode == AGPTools.DRAW_OVERLAYS)
            {
            	AGPCore.getInstance().getPropData().put("isRefusedDrawOverlays", "true");
    			AGPFileUtil.writePropFile(AGPCore.getInstance().getPropFile(), AGPCore.getInstance().getPropData());
    			if(AGPCore.getInstance().isIgawOn()){
    				AGPCore.getInstance().getIgawHelper().showIgawPopUp(AGPCore.getInstance().getActivity(), AGPIgawHelper.SPACE_KEY_EGLS_LOGIN, new Runnable() {
    					
    					@Override
    					public void run() {
    						Map map = new HashMap();
    						map.put("isRefusedDrawOverlays", "true");
    						SendMessageToUnity.sendMessage(SendMessageToUnity.TYPE_SHOW_IGAW, map);
    					}
    				});
    			}
        		//finish act
        		finish();
            }
        }
    };



	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, so the first layout is set up here rather than in onCreate.
		changeUI();
		
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		this.overridePendingTransition(0, 0);//干掉退出动画
	}
}
