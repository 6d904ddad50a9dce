/*
 * Test screen for an FTP client. onCreate binds the input fields, a RecyclerView of remote item
 * names, an overwrite switch and four buttons that share one click handler, then creates the
 * ftpClientNew with a result callback. A document chosen through request 42 is turned into a
 * file-system path and uploaded with the current overwrite setting. Helpers read the server, port,
 * login and password from the fields and throw when required text is empty. The state and error
 * methods post their UI work to the main looper, so worker threads may call them.
 */
package ru.altato.mobileDriver.tests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;

import ru.altato.ScancodeBarcodeScannerCPT.intent.R;
import ru.altato.mobileDriver.MessageTask;
import ru.altato.mobileDriver.utility.ftpClientNew;

public class FtpTestActivity extends AppCompatActivity {

    public Button connectButton;
    public Button loginButton;
    public Button connectAndLoginButton;
    public Button sendFileButton;
    public Switch overwriteSwitch;

    /**
     * Initial overwrite choice. onCreate copies it into the switch, and onActivityResult passes
     * the current value to sendFile.
     */
    public boolean overwrite = false;

    public EditText serverField;
    public EditText portField;
    public EditText loginField;
    public EditText passwordField;
    public TextView statusView;
    public TextView fileView;

    public ftpClientNew client;
    public FtpResultHandler callback;
    public ButtonClickHandler clickListener;
    public FtpTestActivity.RemoteItemAdapter itemsAdapter;
    public final Object lock = new Object();

    public boolean connected = false;
    public boolean loggedIn = false;

    /**
     * The result callback and the shared click handler are built before any view exists. onCreate
     * later hands them to the buttons and to the FTP client.
     */
    public FtpTestActivity() {
        this.callback = new FtpResultHandler(this);
        this.clickListener = new ButtonClickHandler(this, 0);
    }

    // адаптер списка удалённых элементов
    public static final class RemoteItemAdapter extends RecyclerView.Adapter<FtpTestActivity.ItemViewHolder> {
        /**
         * Backing list of remote names. getItemCount and onBindViewHolder read it directly, so its
         * size bounds the positions that get bound.
         */
        public ArrayList<String> items = new ArrayList<String>();

        // слушатель, назначаемый адаптеру из активности
        public interface FtpActivityListener {
        }

        /**
         * onCreate sets this to a second FtpResultHandler, separate from the activity's callback
         * field.
         */
        public FtpTestActivity.RemoteItemAdapter.FtpActivityListener listener;

        @NonNull
        @Override
        public FtpTestActivity.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Rows use the platform one-line layout; ItemViewHolder looks up that layout's
            // TextView by the id text1.
            View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FtpTestActivity.ItemViewHolder itemViewHolder, int i) {
            String item = this.items.get(i);
            itemViewHolder.label.setText(item);
            // Each bind attaches a new long-click listener that carries this adapter and the bound
            // position, so a recycled row gets its current position.
            itemViewHolder.itemView.setOnLongClickListener(new FileLongClickListener(this, i));
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }
    }

    // строка списка
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.label = itemView.findViewById(android.R.id.text1);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only request code 42 is handled. Other codes and non-OK results only reach super.
        switch (requestCode) {
            case 42:
                if (resultCode == Activity.RESULT_OK) {
                    if (result != null) {
                        Uri finalUri = result.getData();
                        if (finalUri != null) {
                            // getPath gives the decoded path used for the upload, while the label
                            // shows the still percent-encoded form.
                            String fpath = finalUri.getPath();
                            this.fileView.setText(finalUri.getEncodedPath());

                            // для пути вида "primary:<путь>" берётся /sdcard/<путь>, для "raw:<полный путь>"
                            // сам путь, для "<том>:<путь>" /storage/<том>/<путь>
                            String[] split = fpath.split(":");
                            // Examples: "/document/primary:Download/a.txt" gives
                            // "/sdcard/Download/a.txt", and "/document/raw:/data/a.txt" gives
                            // "/data/a.txt". For "/document/ABCD-1234:dir/a.txt", the text after
                            // the last slash of the first part is used, giving
                            // "/storage/ABCD-1234/dir/a.txt". A path with no colon, or with more
                            // than one, is left unchanged.
                            if (split.length == 2) {
                                if (split[0].contains("primary"))
                                    fpath = "/sdcard/";
                                else if (split[0].endsWith("/raw"))
                                    fpath = "";
                                else
                                    fpath = "/storage/" + split[0].substring(split[0].lastIndexOf('/') + 1) + "/";
                                fpath = fpath + split[1];
                            }
                            // The empty second argument and the overwrite flag go to sendFile
                            // unchanged.
                            client.sendFile(fpath, "", this.overwrite);
                        }

                    }
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.ftp_test_activity);
        this.serverField = findViewById(R.id.edServer);
        this.portField = findViewById(R.id.edPort);
        this.loginField = findViewById(R.id.edLogin);
        this.passwordField = findViewById(R.id.edPass);

        this.statusView = findViewById(R.id.tvStatus);
        this.fileView = findViewById(R.id.tvFile);

        this.itemsAdapter = new FtpTestActivity.RemoteItemAdapter();
        this.itemsAdapter.listener = new FtpResultHandler(this);
        RecyclerView itemsList = findViewById(R.id.items_remote);
        itemsList.setAdapter(this.itemsAdapter);
        itemsList.setLayoutManager(new LinearLayoutManager(this));

        this.connectButton = findViewById(R.id.btnConnect);
        this.loginButton = findViewById(R.id.btnLogin);
        this.sendFileButton = findViewById(R.id.btnSendFile);
        this.connectAndLoginButton = findViewById(R.id.btnConnectAndLogin);
        this.overwriteSwitch = findViewById(R.id.swOverWrite);
        // The switch starts from the overwrite field, so the screen and the value sent with
        // uploads agree.
        this.overwriteSwitch.setChecked(this.overwrite);
        this.overwriteSwitch.setOnCheckedChangeListener(new CheckChangeListener(this, 2));

        this.loginButton.setOnClickListener(this.clickListener);
        this.connectButton.setOnClickListener(this.clickListener);
        this.sendFileButton.setOnClickListener(this.clickListener);
        this.connectAndLoginButton.setOnClickListener(this.clickListener);

        // The client is created last and receives the FtpResultHandler built in the constructor as
        // its result callback.
        this.client = new ftpClientNew(this, this.callback);

    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    // проверка результата выполнения
    public final boolean isSuccess(ftpClientNew.RESPONSE response) {
        // Any response other than FPT_OK counts as a failure.
        return response == ftpClientNew.RESPONSE.FPT_OK;
    }

    // получить адрес и порт
    public final Pair<String, Integer> getServerAndPort() throws Exception {
        // If the field does not parse, the port falls back to FTP.DEFAULT_PORT (21). An empty
        // field or "abc" shows the exception message as a toast and yields 21. Any parseable int,
        // such as "-5", is returned as typed.
        int port = FTP.DEFAULT_PORT;
        try {
            port = Integer.parseInt(this.portField.getText().toString());
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        String address = this.serverField.getText().toString();
        // An empty address throws instead of returning, after any port toast has already been
        // shown, so callers must catch Exception.
        if (!address.isEmpty()) {
            return new Pair<>(address, port);
        } else {
            throw new Exception("не указан адресс сервера");
        }
    }

    // получить логин и пароль
    public final Pair<String, String> getLoginAndPassword() throws Exception {
        String login = this.loginField.getText().toString();
        String password = this.passwordField.getText().toString();
        // Only the login is required; an empty password is returned as "".
        if (!login.isEmpty()) {
            return new Pair<>(login, password);
        } else {
            throw new Exception("не указан логин");
        }
    }

    public final void setLoggedInState(boolean loggedIn) {
        // The state change is posted to the main looper, so it can be called from FTP worker
        // threads. Mode 0 sets the login button and mode 1 the connect button.
        new Handler(Looper.getMainLooper()).post(new TextUpdater(this, loggedIn, 0));
    }

    public final void setConnectedState(boolean connected) {
        // Posts to the main looper in the same way as setLoggedInState, using mode 1.
        new Handler(Looper.getMainLooper()).post(new TextUpdater(this, connected, 1));
    }

    // показать ошибку из intent, если она передана
    public final void showErrorFromIntent(Context context, Intent result) {
        String error = result.getStringExtra("error");
        // Nothing is posted when the extra is missing or empty. Otherwise MessageTask kind 1 shows
        // it as a toast and in statusView.
        if (error != null && !error.isEmpty()) {
            // using Handler for non UI thread
            new Handler(Looper.getMainLooper()).post(new MessageTask(this, context, error, 1));
        }
    }
}
