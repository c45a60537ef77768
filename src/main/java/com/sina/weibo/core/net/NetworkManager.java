package com.sina.weibo.core.net;

import com.sina.weibo.core.DownloadCallback;

/**
 * 根据传入的{@link RequestParam},在后台发起get，post请求，以及下载.<br>
 *
 * <pre>
 *
 * 设置{@link RequestParamImpl}例子如下：
 *
 * 构造一个get参数为test_param=a，body参数为bodyparam=b的请求的代码如下：
 *
 * RequestParamImpl requestParam = new RequestParamImpl.Builder()
 *                        .setUrl(url)
 *                        .addGetParam("test_param", "a")
 *                        .addBodyParam("bodyparam", "b")
 *                        .build();
 *
 * </pre>
 */
public interface NetworkManager {

    /**
     * 通过get请求访问一个{@link RequestParam}的url，返回一个{@link Response}对象<br>
     *
     * @param requestParam 需要请求的RequestParam
     * @return 服务器返回的Response
     */
    Response get(RequestParam requestParam) throws Throwable;


    /**
     * 通过post请求访问一个{@link RequestParam}的url，返回一个{@link Response}对象<br>
     *
     * @param requestParam 需要访问的requestparam
     * @return 服务器返回的Response
     */
    Response post(RequestParam requestParam) throws Throwable;

    /**
     * 下载{@link RequestParam}的url指向的文件，并返回保存文件的路径.
     *
     * @param requestParam  需要下载文件的RequestParam
     * @param savePath      文件保存的路径
     * @param saveName      文件保存的名字
     * @param downloadCallback   监听下载进度的callback
     *
     * @return 返回保存文件的路径，失败时返回空字符串
     */
    String download(RequestParam requestParam, String savePath, String saveName, DownloadCallback downloadCallback);
}
