/*
 * Message-center notice whose content is a template with #{key} placeholders filled from param, a
 * JSON object string. getParamsMap parses param with fastjson and caches the map. getContent
 * substitutes each key's value and caches the result in contentReal, so later calls skip the work.
 */
package com.sellatia.cpa.mvp.bean;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NoticeBean implements Serializable {

    public long id;
    public String title; //标题
    private String content; // 内容
    public int isRead; // 1：已读    0：未读
    public int type; // 1：系统通知 2：智能提醒 3：个人报告 4：老师答疑 6：小程序
    public int contentType; //1：文字消息 2：语音消息
    public long createTime; // 创建时间时间戳
    public String extraParam; //扩展参数(打包后的文字)
    public String recordExtraParam; //扩展参数 选择题id

    public String param; // 扩展参数
    private Map<String, Object> paramMap;//param 解析后的键值
    private String contentReal;

    public Map<String, Object> getParamsMap() {
        // Only a non-empty cached map is reused, so an empty or failed parse runs again on each
        // call.
        if (paramMap != null && !paramMap.isEmpty())
            return paramMap;
        paramMap = new HashMap<>();
        try {
            // If parsing throws, the exception is printed and the empty HashMap created just above
            // is returned.
            paramMap = (Map<String, Object>) JSON.parse(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramMap;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {

        // A non-empty cached result skips all substitution.
        if (!StringUtils.isEmpty(contentReal)) {
            return contentReal;
        }

        Map<String, Object> map = getParamsMap();
        String content = this.content;
        if (map != null && !map.isEmpty()) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                try {
                    LogUtils.vTag("NoticeBean", "key =  " + key + " value = " + map.get(key));
                    // Keys containing url or Url get their value padded with a space on each side.
                    // For example, "Open #{jumpUrl}" with jumpUrl=x becomes "Open  x ".
                    if (key.contains("url") || key.contains("Url")) {
                        content = content.replace("#{" + key + "}", " " + map.get(key) + " ");
                    } else {
                        content = content.replace("#{" + key + "}", String.valueOf(map.get(key)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cached only when there were parameters; with none, the raw content is returned and
            // nothing is cached.
            contentReal = content;
        }
        return content;
    }
}
