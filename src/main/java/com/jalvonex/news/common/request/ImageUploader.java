/*
 * Uploads local files one by one as multipart posts to a fixed upload endpoint and collects the
 * URL the server returns for each. It fails on the first file whose upload is rejected.
 */
package com.jalvonex.news.common.request;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Hashon;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 上传图片
 */
public class ImageUploader {

    private static String uploadUrl = "https://mscq.service.mob.com/v1/common/upload";


    /**
     * 上传文件
     *
     * @param files 要上传的文件
     * @return 上传图片后对应的图片的url地址
     * @throws Throwable 上传失败或服务器返回的状态不是 200 时抛出
     */
    public static List<String> uploadAll(List<File> files) throws Throwable {
        // Results keep the input order. The first failing file throws and discards the URLs
        // gathered so far.
        List<String> resultArrayList = new ArrayList<>();
        for (File file : files) {
            HashMap<String, Object> result = uploadFile(file);
            String url = (String) result.get("res");
            resultArrayList.add(url);

        }
        return resultArrayList;
    }


    private static HashMap<String, Object> uploadFile(File file) throws Throwable {

        NetworkHelper nh = new NetworkHelper();
        ArrayList<KVPair<String>> params = new ArrayList<KVPair<String>>();
        KVPair<String> filePair = new KVPair<String>("file", file.getAbsolutePath());
        NetworkHelper.NetworkTimeOut timeOut = new NetworkHelper.NetworkTimeOut();
        // The read timeout is set to 30000 and the connect timeout to 5000. The params list stays
        // empty, so the file is the only part posted.
        timeOut.readTimout = 30000;
        timeOut.connectionTimeout = 5000;

        String res = null;
        try {
            res = nh.httpPost(uploadUrl, params, filePair, null, timeOut);
            HashMap<String, Object> object = new Hashon().fromJson(res);
            // String.valueOf lets both a numeric 200 and a string "200" pass. Any other status, or
            // a null parse result, throws with the raw response text as the message.
            if (object != null
                    && "200".equals(String.valueOf(object.get("status")))) {
                return object;
            } else {
                throw new Throwable(res);
            }
        } catch (Throwable throwable) {
            throw throwable;
        }
    }
}
