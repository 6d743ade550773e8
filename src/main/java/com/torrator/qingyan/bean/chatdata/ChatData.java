/*
 * Mutable model of one chat entry. It holds conversation and message ids, text, an image URL, a
 * list of ChatLeftData parts, a file model, span and result lists, and state flags. Equality and
 * hashing cover every field except isReading, so two entries that differ only in isReading compare
 * equal.
 */
package com.torrator.qingyan.bean.chatdata;

import com.torrator.qingyan.bean.SearchImg;

import java.util.ArrayList;
import java.util.Objects;

public class ChatData {
    public ChatData() {
    }

    public String chatId; // 所属会话id
    public String text;
    public String imgUrl;
    public String messageId;
    public ArrayList<ChatLeftData.MetaDataList> clickSpan;
    public boolean isCodeIng;
    public String codeStatus;
    public String codeResult;

    public ArrayList<ChatLeftData> data; // 数据部分
    public int loadingType;
    public boolean isSplash;
    public SearchImg.PdfModel fileModel;
    public boolean isError;
    public String prompt;
    public boolean isSensitive;
    public boolean isOnLongClickEnable;
    public String score;
    public boolean isEnd;
    public boolean isReading;
    public ArrayList<ChatLeftData.MetaDataList> totalResultList;
    public ArrayList<ChatLeftData.MetaDataList> resultList;

    /**
     * Compares field by field with Objects.equals, so two null fields match while a null and a
     * non-null do not. Lists compare element by element in order, using each element's equals. The
     * exact-class check means a subclass instance never equals a plain ChatData.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ChatData chatData = (ChatData) obj;
        return isCodeIng == chatData.isCodeIng
                && loadingType == chatData.loadingType
                && isSplash == chatData.isSplash
                && isError == chatData.isError
                && isSensitive == chatData.isSensitive
                && isOnLongClickEnable == chatData.isOnLongClickEnable
                && isEnd == chatData.isEnd
                && Objects.equals(chatId, chatData.chatId)
                && Objects.equals(text, chatData.text)
                && Objects.equals(imgUrl, chatData.imgUrl)
                && Objects.equals(messageId, chatData.messageId)
                && Objects.equals(clickSpan, chatData.clickSpan)
                && Objects.equals(codeStatus, chatData.codeStatus)
                && Objects.equals(codeResult, chatData.codeResult)
                && Objects.equals(data, chatData.data)
                && Objects.equals(fileModel, chatData.fileModel)
                && Objects.equals(prompt, chatData.prompt)
                && Objects.equals(score, chatData.score)
                && Objects.equals(totalResultList, chatData.totalResultList)
                && Objects.equals(resultList, chatData.resultList);
    }

    /**
     * Hashes the same 20 fields that equals compares, so equal objects always get equal hashes.
     * Because every field is public and mutable, changing one after the object is stored in a
     * HashSet or used as a HashMap key makes the entry unfindable.
     */
    @Override
    public int hashCode() {
        return Objects.hash(chatId, text, imgUrl, messageId, clickSpan, isCodeIng, codeStatus,
                codeResult, data, loadingType, isSplash, fileModel, isError, prompt, isSensitive,
                isOnLongClickEnable, score, isEnd, totalResultList, resultList);
    }
}
