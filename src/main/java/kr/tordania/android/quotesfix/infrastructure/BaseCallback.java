/*
 * Turns each QnfApi response into one outcome. A clean body goes to onSuccess. Otherwise the
 * server's error code picks the handling: starting a dialog activity, posting an event on the
 * application's event bus, retrying after a fresh login, or calling the two optional listeners.
 * Failures and bodiless responses share onFailure, which shows either a network dialog with a
 * retry button or a maintenance dialog. Retries re-enqueue a clone of the call with this same
 * callback, so retryCount and both listeners persist across attempts. Dialog buttons reach their
 * activity as bus events posted 300 ms after the activity is started.
 */
package kr.tordania.android.quotesfix.infrastructure;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import kr.tordania.android.quotesfix.dialogs.CommonDialogActivity;
import kr.tordania.android.quotesfix.dialogs.MaintenanceDialogActivity;
import kr.tordania.android.quotesfix.dialogs.NetworkDialogActivity;
import kr.tordania.android.quotesfix.utils.AppInfoUtils;
import kr.tordania.android.quotesfix.utils.DialogModels;
import kr.tordania.android.quotesfix.utils.Logger;
import kr.tordania.android.quotesfix.utils.ConfirmListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Base for every QnfApi callback. A non-null body with a null error goes to onSuccess. An error is
 * routed by its code to dialogs, the event bus, or the two listeners. A response whose body() is
 * null, which Retrofit gives for non-2xx statuses, goes to onFailure.
 */
public abstract class BaseCallback<T extends QnfServiceResponse> implements Callback<T> {

    /**
     * This count is kept per callback instance. Retries re-enqueue this same instance, so the
     * count carries over and a second 401 on the retried call logs the session out.
     */
    private int retryCount = 0;
    /**
     * Optional. It receives the QnfError for any code outside 2001–2012 that reaches the listener
     * step, and receives null from onFailure.
     */
    private ErrorListener errorListener;
    /**
     * Optional. It receives only the message text, and only for the recoverable codes 2001 to
     * 2012.
     */
    private MessageListener messageListener;
    /**
     * Looked up once when the callback is constructed, then used for the context, session, event
     * bus and base URL.
     */
    private QNFApplication app = QNFApplication.getInstance();

    /**
     * A body with an error goes through the switch, and a body without one goes to onSuccess. A
     * missing body is wrapped in an HttpException built from this response and passed to
     * onFailure. Cases that end in return skip the listener step after the switch, while cases
     * that end in break reach it.
     */
    @Override
    public void onResponse(final Call<T> call, Response<T> response) {
        if ( response.body () != null ) {
            /**
             * 상태가 비정상이면 에러 - 시작
             */
            if ( response.body().error != null ) {
                switch (response.body().error.errorCode) {
                    case 401:
                        Logger.error("RetrofitCallback", "UNAUTHORIZED 토큰에러");
                        // The first 401 sets retryCount to 1, so the session logs in again and the
                        // call is re-sent. A second 401 sets it to 2 and logs out. After that
                        // retryCount stays at 2, so later 401s skip this block and only reach
                        // errorListener.
                        if (retryCount < 2) {
                            retryCount++;
                            if (retryCount < 2) {
                                Logger.error("RetrofitCallback", "Retrying... (" + retryCount + " out of 1)");
                                // The retry waits for the login result, and a cancelled login logs
                                // out instead of retrying.
                                app.getUserSession().login(new ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        Logger.error("RetrofitCallback", "onSuccess");
                                        // A Retrofit Call runs only once, so a clone carries the
                                        // new attempt. Passing this instance keeps retryCount
                                        // counting across the attempt.
                                        call.clone().enqueue(BaseCallback.this);   // 재시도
                                    }
                                    @Override
                                    public void onCancel() {
                                        Logger.error("RetrofitCallback", "onFail");
                                        app.getUserSession().logout();
                                    }
                                });
                            } else {
                                Logger.error("RetrofitCallback", "리트라이 초과");
                                app.getUserSession().logout();
                            }
                        }
                        break;
                    case 404:
                        // For 404, 500 and the generic 400, the dialog shows a fixed text and not
                        // the server's errorMessage.
                        Logger.error("RetrofitCallback", "NOT_FOUND_ERROR");
                        showErrorDialog("Sorry, there’s unknown error on QNF");
                        break;
                    case 500:
                        Logger.error("RetrofitCallback", "INTERNAL_SERVER_ERROR 내부 서버 에러");
                        showErrorDialog("Sorry, something wrong with our server");
                        break;
                    case 400:
                        Logger.error("RetrofitCallback", "BAD_REQUEST 잘못된 요청(파라미터 등등) ");
                        // This is an exact string comparison of the full URL. It only matches when
                        // getBaseUrl() plus this path produces the same text as the built request
                        // URL, so a trailing slash on the base URL would break it. A sign-in 400
                        // becomes a NeutralOption event, and any other 400 shows the generic
                        // dialog.
                        if ( call.request().url().toString().equals(app.getBaseUrl()+"/qapi/1/signin") ) {
                            app.getEventBus().post(new DialogModels.NeutralOption());
                        } else {
                            showErrorDialog("Sorry, the parameter is incorrect");
                        }
                        break;
                    case 2014:
                        // Code 2014 is only logged here. It then reaches errorListener, since it
                        // lies outside 2001–2012.
                        Logger.error("RetrofitCallback", "AUTHORIZE_ERROR");
                        break;
                    case 1003:
                        // Codes 1003, 1004, 1005 and 2013 each post one event and return, so
                        // neither listener is called for them.
                        Logger.error("RetrofitCallback", "INCORRECT_DELETE_USER_CAR_REQUEST 차 삭제 에러");
                        app.getEventBus().post(new DialogModels.MessageText(response.body().error.errorMessage));
                        return;
                    case 1004:
                        Logger.error("RetrofitCallback", "INCORRECT_DELETE_QOUTE_REQUEST 견적서 삭제 에러");
                        app.getEventBus().post(new DialogModels.TitleText(response.body().error.errorMessage));
                        return;
                    case 1005:
                        Logger.error("RetrofitCallback", "견적서변경 에러 페이지로 보낸다");
                        app.getEventBus().post(new DialogModels.CancelOption());
                        return;
                    case 2013:
                        Logger.error("RetrofitCallback", "CHARGING_ERROR 차징에러 페이먼트 에러 페이지로 보낸다");
                        app.getEventBus().post(new DialogModels.ConfirmOption());
                        return;
                    case 1001:
                        Logger.error("RetrofitCallback", "ALREADY_EXIST 이미 존재");
                        // Uses the same exact URL match as the 400 case, this time against the
                        // sign-up path.
                        if ( call.request().url().toString().equals(app.getBaseUrl()+"/qapi/1/signup") ) {
                            app.getEventBus().post(new DialogModels.DismissOption());
                        } else {
                            showErrorDialog("Already exist");
                        }
                        break;
                    case 1000:
                        Logger.error("RetrofitCallback", "MAINTENANCE 정기 점점");
                        // Copied into a final local so the delayed Runnable can read it.
                        final String message = response.body().error.errorMessage;
                        Intent intent = new Intent(app.getApplicationContext(), MaintenanceDialogActivity.class);
                        // The application context is not an Activity, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        app.getApplicationContext().startActivity(intent);
                        // new Handler() binds to the calling thread's Looper, so this relies on
                        // onResponse running on a Looper thread such as the main thread. The
                        // button event is posted 300 ms after the start request.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // finishAffinity finishes the current activity and those
                                        // below it in its task that share its affinity.
                                        app.getCurrentActivity().finishAffinity();
                                    }
                                };
                                app.getEventBus().post(new DialogModels.DialogButton(okButtonListener,
                                        message,
                                        "OK"));
                            }
                        }, 300);
                        return;
                    case 1002:
                        Logger.error("RetrofitCallback", "INCORRECT_APP_VERSION 앱 버전 체크 에러");
                        // intent was declared in the 1000 case. A switch body is one block, so
                        // this case can assign to it without declaring it again.
                        intent = new Intent(app.getApplicationContext(), MaintenanceDialogActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        app.getApplicationContext().startActivity(intent);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=" + app.getApplicationContext().getPackageName()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        app.getApplicationContext().startActivity(intent);
                                        dialog.dismiss();
                                        app.getCurrentActivity().finishAffinity();
                                    }
                                };
                                app.getEventBus().post(new DialogModels.DialogButton(okButtonListener,
                                        "There’s a new version available. Please update QNF.",
                                        "Update"));
                            }
                        }, 300);
                        return;
                    default:
                        // This handles codes not named above. Only non-recoverable codes get a
                        // toast, and recoverable ones are left to messageListener below. For
                        // example, 2005 shows no toast and reaches messageListener, while 9999
                        // shows a toast and reaches errorListener.
                        if ( !isRecoverableError ( response.body().error.errorCode ) ) {
                            Toast.makeText(app, response.body().error.errorMessage, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Only cases that break get here. None of the named codes lies in 2001–2012, so
                // all of them go to errorListener.
                if (isRecoverableError(response.body().error.errorCode)) {
                    if (messageListener != null) {
                        messageListener.onMessage(response.body().error.errorMessage);
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onError(response.body().error);
                    }
                }
                /**
                 * 상태가 비정상이면 에러 - 끝
                 */
            } else {
                // This is the only call to onSuccess, and it always receives a body whose error is
                // null.
                onSuccess(response.body());
            }
        } else {
            onFailure(call, new HttpException(response));
        }
    }

    /**
     * Retrofit calls this for transport failures, and onResponse calls it when the body is null.
     */
    @Override
    public void onFailure(final Call<T> call, Throwable t) {
        Logger.error("RetrofitCallback", "onFailure t = " + t);
        Logger.error("RetrofitCallback", "DeviceInfo.isConnectedNetwork(qnfApplication.getApplicationContext()) = " + AppInfoUtils.isNetworkAvailable(app.getApplicationContext()));
        // Network availability picks the dialog: with no network the user gets a retry dialog,
        // otherwise the maintenance dialog.
        if ( !AppInfoUtils.isNetworkAvailable(app.getApplicationContext()) ) {
            Intent intent = new Intent(app.getApplicationContext(), NetworkDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.getApplicationContext().startActivity(intent);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    DialogInterface.OnClickListener retryButtonListener =
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger.error("RetrofitCallback", "리트라이~~");
                                    // Re-sends a clone with this same callback. If that attempt
                                    // fails too, onFailure runs again and calls errorListener
                                    // again.
                                    call.clone().enqueue(BaseCallback.this);
                                    dialog.dismiss();
                                }
                            };
                    Logger.error("RetrofitCallback", "111");
                    app.getEventBus().post(new DialogModels.ClickListenerHolder(retryButtonListener));
                }
            }, 300);
        } else {
            Intent intent = new Intent(app.getApplicationContext(), MaintenanceDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.getApplicationContext().startActivity(intent);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    DialogInterface.OnClickListener okButtonListener =
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    app.getCurrentActivity().finishAffinity();
                                }
                            };
                    app.getEventBus().post(new DialogModels.DialogButton(okButtonListener,
                            "QNF is currently under maintenance. We will be back soon!",
                            "OK"));
                }
            }, 300);
        }
        // This runs after either dialog branch and always passes null, so every ErrorListener must
        // accept a null error.
        if (errorListener != null) {
            errorListener.onError(null);
        }
    }

    /**
     * Returns this so both listeners can be set in one chain before enqueue. The return type is
     * the raw BaseCallback, not BaseCallback<T>.
     */
    public BaseCallback setErrorListener (ErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public BaseCallback setMessageListener (MessageListener listener) {
        messageListener = listener;
        return this;
    }

    /**
     * Called only with a non-null body whose error is null.
     */
    protected abstract void onSuccess(T response);

    public interface ErrorListener {
        /**
         * error is null when the call comes from onFailure.
         */
        void onError ( QnfApi.QnfError error );
    }

    public interface MessageListener {
        void onMessage ( String qnfServiceMessage );
    }

    /**
     * Returns true only for 2001 through 2012 inclusive. For example, 2012 gives true, while 2013
     * gives false because it has its own case in onResponse.
     */
    private boolean isRecoverableError ( int code ) {
        switch ( code ) {
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2007:
            case 2008:
            case 2009:
            case 2010:
            case 2011:
            case 2012:
                return true;
            default:
                return false;
        }
    }

    /**
     * The message travels to CommonDialogActivity as the string extra EXTRA_MSG.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context.
     */
    private void showErrorDialog(String errorMsg) {
        Intent intent = new Intent(app.getApplicationContext(), CommonDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_MSG", errorMsg);
        app.getApplicationContext().startActivity(intent);
    }
}
