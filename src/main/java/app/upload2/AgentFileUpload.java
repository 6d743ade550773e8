package app.upload2;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.home.ImagePathUtil;
import app.util.UploadHelper;

import com.torrator.qingyan.bean.UpFileBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Lets an agent page pick files of the types its web page asks for and uploads each one. The
 * source string given to openFileSelector comes back with every callback, so the caller can tell
 * its own requests apart.
 */
public class AgentFileUpload {

    public interface Callback {
        void onStartUpload(String source, List files);

        void onUploadSuccess(String source, UpFileBean upFileBean);

        void onUploadFailure(String source, UpFileBean upFileBean, String msg);
    }

    private final Fragment fragment;
    private ActivityResultLauncher<Intent> launcher;
    private Callback callback;
    private String source = "";
    private int maxCount;
    private String assistantId = "";

    public AgentFileUpload(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Registers the file picker. Like every activity-result registration it must run before the
     * fragment is started, for example in onCreate.
     */
    public void init() {
        launcher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPicked);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setAssistantId(String assistantId) {
        this.assistantId = assistantId == null ? "" : assistantId;
    }

    /**
     * Opens the system picker for the given file suffixes ("pdf", "docx", ...); an empty list
     * allows any file. maxCount 0 means no limit.
     */
    public void openFileSelector(String source, int maxCount, List<String> suffixes, boolean multiple) {
        if (launcher == null) {
            return;
        }
        this.source = source;
        this.maxCount = maxCount;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ArrayList<String> mimeTypes = new ArrayList<>();
        if (suffixes != null) {
            for (String suffix : suffixes) {
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase().replace(".", ""));
                if (!TextUtils.isEmpty(mimeType) && !mimeTypes.contains(mimeType)) {
                    mimeTypes.add(mimeType);
                }
            }
        }
        if (!mimeTypes.isEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        launcher.launch(intent);
    }

    private void onPicked(ActivityResult result) {
        Activity activity = fragment.getActivity();
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || activity == null) {
            return;
        }
        Intent data = result.getData();
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (maxCount > 0 && uris.size() > maxCount) {
            uris = uris.subList(0, maxCount);
        }
        if (uris.isEmpty()) {
            return;
        }
        List<UpFileBean> files = new ArrayList<>();
        for (Uri uri : uris) {
            UpFileBean bean = new UpFileBean();
            bean.uri = uri;
            bean.fileName = ImagePathUtil.getFileName(activity, uri);
            bean.fileType = ImagePathUtil.getFileType(bean.fileName);
            bean.fileSize = ImagePathUtil.getStreamSize(activity.getContentResolver(), uri);
            // 102 marks a queued file, 100 an uploaded one and 101 a failed one.
            bean.uploadState = 102;
            files.add(bean);
        }
        if (callback != null) {
            callback.onStartUpload(source, files);
        }
        String requestSource = source;
        for (UpFileBean bean : files) {
            upload(activity, bean, requestSource);
        }
    }

    private void upload(Activity activity, UpFileBean bean, String requestSource) {
        Call call = UploadHelper.createUploadCall(activity, bean.uri, assistantId);
        if (call == null) {
            bean.uploadState = 101;
            if (callback != null) {
                callback.onUploadFailure(requestSource, bean, "");
            }
            return;
        }
        UploadHelper.enqueueUploadCall(call, new UploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String url, long contentLength) {
                bean.uploadState = 100;
                bean.onlinePath = url;
                bean.contentLength = contentLength;
                if (callback != null) {
                    callback.onUploadSuccess(requestSource, bean);
                }
            }

            @Override
            public void onFailure(String errorMessage, int code) {
                bean.uploadState = 101;
                if (callback != null) {
                    callback.onUploadFailure(requestSource, bean, errorMessage);
                }
            }
        });
    }
}
