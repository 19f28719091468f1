package com.sellatia.cpa.util;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.sellatia.cpa.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Uploads pictures (avatar, feedback, errata) to Aliyun OSS through the client Initialize puts on
 * MyApplication. Callers turn the finished request's object key into a public URL with
 * oss.presignPublicObjectURL(bucketName, objectKey).
 */
public class FileUploadUtil {

    /** The bucket every upload goes to. */
    public static String bucketName = "sellatia-cpa";

    /** Folder (object key prefix) of uploaded pictures. */
    public static String objectKeyImg = "app/img/";

    /**
     * Puts file under dir + date + a random name that keeps the file's extension, e.g.
     * "app/img/20240105/3f2a....jpg". The callbacks come on the OSS client's threads. Without an
     * OSS client (Initialize has not run) it fails at once with a ClientException.
     */
    public static void uploadFile(String dir, File file,
                                  OSSProgressCallback<PutObjectRequest> progressCallback,
                                  OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        String objectKey = dir + day + "/" + UUID.randomUUID().toString().replace("-", "") + extension;

        PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, file.getAbsolutePath());
        request.setProgressCallback(progressCallback);

        OSSClient oss = MyApplication.Companion.getContext().getOss();
        if (oss == null) {
            completedCallback.onFailure(request, new ClientException("OSS client is not initialised"), null);
            return;
        }
        oss.asyncPutObject(request, completedCallback);
    }
}
