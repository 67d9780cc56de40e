/*
 * Keeps a campus gateway login alive: start checks a key through a native call, then launches a
 * loop thread that probes the gateway page and posts the login form when that page shows no login,
 * sleeping 10 seconds between rounds. checkNetworkStatus and authGateway each run their HTTP
 * request on a worker thread and join it, so they return only after the shared status field is
 * set. Results travel as Message codes to a Handler bound to the constructing thread, which turns
 * them into text for the OnNetworkFinish callback.
 */
package me.elretor.gatewayautologin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/*
工具类的方法：
构造函数：传入上下文、回显TextView、与业务类的回调对象
checkNetworkStatus：检查当前网络状态
authGateway：认证
jni调用的函数 校验key
*/
public class AutoLogin {

    // =======业务类传入=========
    private Context context;
    private TextView logTx;
    private OnNetworkFinish onNetworkFinish;

    // ==========常量==========
    private final String gatewayURL = System.getProperty("gateway.url", "http://10.3.8.211"); // gateway

    /**
     * These status codes are sent as Message.what, and 0 means no result yet; NOTAUTHENTICATED has
     * no case in the handler, so it produces no callback text.
     */
    private final int AUTHENTICATED = 1;      //已经认证了
    private final int NOTINBUPT = -2;         //不在校内
    private final int NOTAUTHENTICATED = -3;  //没有认证
    private final int AUTHENTICATEDFAILED = -4;  // 认证失败

    // =========登录中会变化的变量===========
    private int status = 0; // 当前网络状态
    /**
     * Holds only the most recent worker, since every request method replaces it.
     */
    private Thread networkThread; // 访问网关的子线程
    /**
     * Static and volatile, so every instance and thread sees the latest loop thread; a loop exits
     * after its current round once this no longer refers to it.
     */
    private static volatile Thread loginThread; // start()之后，循环进行认证
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread constructing
     * AutoLogin, so change runs there; codes with no case, such as 0 and -3, are dropped.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case AUTHENTICATED:
                    onNetworkFinish.change("You have authenticated!");
                    Log.d("AutoLogin","AutoLogin: AUTHENTICATED");
                    break;
                case NOTINBUPT:
                    onNetworkFinish.change("Sorry! Not in BUPT!");
                    Log.d("AutoLogin","AutoLogin: NOTINBUPT");
                    break;
                case AUTHENTICATEDFAILED:
                    onNetworkFinish.change("Sorry! Authenticated failed!");
                    Log.d("AutoLogin","AutoLogin: AUTHENTICATED FAILED");
                    break;
            }
        }
    };

    static {
        // Loaded when the class is first initialized, so that helloworld can be bound from this
        // library.
        System.loadLibrary("native-check");
    }

    // ======构造函数===========
    public AutoLogin(Context context, TextView logTx, OnNetworkFinish onNetworkFinish) {
        this.context = context;
        this.logTx = logTx;
        this.onNetworkFinish = onNetworkFinish;
    }

    public void checkNetworkStatus(final String checkURL) {
        //使用子线程来执行网络请求操作
        networkThread = new Thread(new Runnable() {  //网络线程
            @Override
            public void run() {
                Log.d("AutoLogin","checkNetworkStatus start");
                try {
                    //建立一个远程连接句柄，此时尚未真正连接
                    HttpURLConnection connection = (HttpURLConnection)
                            new URL(checkURL).openConnection();

                    //设置以"GET"方式提交
                    connection.setRequestMethod("GET");

                    //设置连接建立的超时时间
                    connection.setConnectTimeout(8000);

                    //设置网络操作的超时时间
                    connection.setReadTimeout(8000);

                    // Any 200 reply is classified by its content; a non-200 code or a thrown
                    // exception both mean NOTINBUPT.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {  // 只要发现有网就可以
                        //从输入流中读取返回内容
                        InputStream in = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(in));
                        String str;
                        StringBuilder stringBuilder = new StringBuilder();

                        // readLine strips line breaks, so lines are joined with no separator
                        // before the marker checks.
                        while (( str = reader.readLine()) != null) {
                            stringBuilder.append(str);
                        }
                        reader.close();

                        String response = stringBuilder.toString();

                        // If neither marker appears, status keeps its earlier value; the loop
                        // resets it to 0 first, so such a page sends code 0 and the handler
                        // ignores it. If both markers appear, the later check wins and the result
                        // is AUTHENTICATED.
                        if (response.contains("v4serip")) { //没有认证
                            Log.d("checkNetworkStatus","not login in");
                            status = NOTAUTHENTICATED;
                        }

                        if (response.contains("RMB")) { //已经登录
                            Log.d("checkNetworkStatus","has login in");
                            status = AUTHENTICATED;
                        }
                    } else {  // 不在校内
                        status = NOTINBUPT;
                    }
                } catch (Exception e) {
                    status = NOTINBUPT;
                    e.printStackTrace();
                }
                //向主线程发送网络检测结果
                final Message m = new Message();    //创建消息对象
                m.what = status;                     //保存网络检测结果
                handler.sendMessage(m);             //发出消息，传回主线程
            }
        });  //end of 网络线程
        // The join blocks the caller until the worker finishes, which can take up to the 8-second
        // connect timeout plus read timeouts; start's loop relies on it to read status right after
        // the call.
        networkThread.start();
        try {
            networkThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the key to the native helloworld, echoes its result through the callback on the
     * caller's thread, and accepts unless that text contains lowercase "sorry".
     */
    public boolean checkKey(String key) {
        String name = helloworld(key);
        Log.d("checkKey", name);
        onNetworkFinish.change(name);
        return !name.contains("sorry");
    }


    /**
     * Posts the credentials as a form body to gatewayURL, using the same thread-then-join pattern
     * as checkNetworkStatus, so status is final when this returns.
     */
    public void authGateway(final String username, final String password, final String key) {
        Log.d("authGateway",username);
        //使用子线程来执行网络请求操作
        networkThread = new Thread(new Runnable() {  //网络线程
            @Override
            public void run() {
                Log.d("AutoLogin","authGateway start");
                try {
                    //建立一个远程连接句柄，此时尚未真正连接
                    HttpURLConnection connection = (HttpURLConnection)
                            new URL(gatewayURL).openConnection();

                    //设置以POST方式提交
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);

                    //设置连接建立的超时时间
                    connection.setConnectTimeout(8000);

                    //设置网络操作的超时时间
                    connection.setReadTimeout(8000);

                    // 模拟HTTP POST请求
                    OutputStream out = connection.getOutputStream();
                    DataOutputStream dos = new DataOutputStream(out);
                    // Both values are URL-encoded as UTF-8, so an "&" or "=" cannot split the
                    // fields; for example, the password "a&b" is sent as "a%26b".
                    dos.writeBytes("DDDDD=" + URLEncoder.encode(username, "UTF-8") + "&upass=" + URLEncoder.encode(password, "UTF-8")  // 账号密码借口控制
                                        + "&savePWD=0&0MKKey=");  // savePWD: 是否保存密码 MKKey是什么?
                    dos.close();

                    // 从输入流中读取返回内容
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(in));
                    String str;
                    StringBuilder stringBuilder = new StringBuilder();
                    while (( str = reader.readLine()) != null) {
                        stringBuilder.append(str);
                    }
                    reader.close();
                    // Only the "please login again" phrase marks failure, and any other reply body
                    // counts as success; an HTTP error status makes getInputStream throw, which
                    // also lands as failure.
                    if (stringBuilder.toString().contains("please login again")) {
                        status = AUTHENTICATEDFAILED;
                    } else {
                        status = AUTHENTICATED;
                    }
                    Log.d("authGateway Success",stringBuilder.toString());
                } catch(Exception e) {
                    status = AUTHENTICATEDFAILED;
                    e.printStackTrace();
                }
                final Message m = new Message();    //创建消息对象
                m.what = status;                     //保存网络检测结果
                handler.sendMessage(m);             //发出消息，传回主线程
            }
        });
        networkThread.start();
        try {
            networkThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless checkKey accepts the key.
     */
    public void start(final String username, final String password, final String key) {
       if (checkKey(key)) {
           Log.d("NOTICE","key auth success");
            loginThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (loginThread == Thread.currentThread()) {
                        // Clearing status first keeps a stale result from the previous round from
                        // deciding whether to log in.
                        status = 0;
                        checkNetworkStatus(gatewayURL);
                        // The login is posted only when the probe saw the not-logged-in page;
                        // AUTHENTICATED or NOTINBUPT rounds just wait.
                        if (status == NOTAUTHENTICATED) {
                            authGateway(username, password, key);
                        }
                        try {
                            // An interrupt is caught here, and the loop goes on to its next round.
                            Thread.sleep(10000);   // 睡眠10s
                            Log.e("encr","sleep...");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            loginThread.start();
        }

    }

    public native String helloworld(String secretKey);

    /**
     * Receives the text for each reported status and for the key-check result.
     */
    public interface OnNetworkFinish {
        void change(String msg);
    }
}
