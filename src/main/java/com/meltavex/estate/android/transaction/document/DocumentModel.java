/*
 * Holds one document's metadata for list display and fills it from one of two JSON shapes.
 * parseDocModel reads the transaction-document keys plus optional "signing", "signed", "approver"
 * and "signature" sections, while parseLeadDoc reads a different set of lead-document keys into
 * partly shared fields. getDocRes takes the text after the last dot, lowercases it and tests it
 * with the static is* helpers to choose a list icon. Those helpers compare their whole argument
 * against extensions, so they match "pdf" but not "a.pdf". The class is Serializable, so a model
 * and its Signer and Approver objects can travel in a Bundle.
 */
package com.meltavex.estate.android.transaction.document;

import android.text.TextUtils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class DocumentModel extends ItemBase implements Serializable{
    
    /**
     * 签字状态初始化
     */
    public static final int DOC_STATUS_INIT = 0;
    /**
     *文件未签名 
     */
    public static final int DOC_STATUS_UNSIGNED = 1;
    /**
     * 文件已签名
     */
    public static final int DOC_STATUS_SIGNED = 2;
    
    /**
     * 图片类型
     */
    public static final String DOC_TYPE_IMAGE = "image";
    /**
     * pdf类型
     */
    public static final String DOC_TYPE_PDF = "pdf";
    
    
    
    /**
     * 文件ID
     */
    public long docId;
    /**
     * 文件名称
     */
    public String docName;
    /**
     * 上传时间
     */
    public long uploadTime;
    /**
     *  上传用户名
     */
    public String firstName;
    /**
     * 上传用户lastname
     */
    public String lastName;
    /**
     * 文件是否是文件夹
     */
    public boolean isDir;
    /**
     * 文档状态 0:初始化 1:未签名 2:已签字
     */
    public int docStatus;
    /**
     * 管理员是否审核
     */
    public boolean approved;
    /**
     * 文件大小
     */
    public long docSize;
    /**
     * 可见性
     */
    public boolean hide;
    /**
     * 文件夹名称
     */
    public String dirName;
    /**
     * 文档类型
     */
    public String docType;
    /**
     * 文件url
     */
    public String url;
    /**
     * 文件缩略图
     */
    public String thumbNailUrl1;
    /**
     * Second thumbnail address, read from the "thumbNailUrl2" key just after thumbNailUrl1.
     */
    public String thumbNailUrl2;
    /**
     * 角色名称
     */
    public String roleName;
    
    
    /**
     * 签字url
     */
    public String signUrl;
    /**
     * Filled by parseDocModel from the JSON key "signUrl", not from a key named after this field.
     */
    public String docSignUrl;
    /**
     * 正在签字用户状态
     */
    public String signingStatus;
    /**
     * 正在签字人数
     */
    public int signingNum;
    /**
     * Created on the first non-empty "signing.user" array and appended to, so it stays null when
     * that array is missing or empty, and a second parse into the same instance adds to the
     * entries already there.
     */
    public ArrayList<Signer> signingList;
    /**
     * 签字完成状态
     */
    public String signedStatus;
    /**
     * 签字完成人数
     */
    public int signedNum;
    /**
     * Same rules as signingList, fed from the "signed.user" array.
     */
    public ArrayList<Signer> signedList;
    /**
     * 审核者信息
     */
    public Approver approver;
    
    
    
    /**
     * This field and the ones below it, down to source, are written only by parseLeadDoc.
     */
    public boolean isDelete;
    public long leadId;
    public String uploadUserFirstName;
    public String uploadUserLastName;
    public String leadDocType;
    public String fileSize;
    public int source;
    
    
    public boolean checked;
    /**
     * signerNum, unSignedNum and signersList come only from the optional "signature" section of
     * parseDocModel.
     */
    public int signerNum;
    public int unSignedNum;
    public ArrayList<Signer> signersList;

    public String accessToken;
    public int propertyType;
    public String resourceId;
    public long transactionId;
    public String transactionName;
    
    
    /**
     * Takes the extension from docTitle, not from docName or docType, and defaults to the generic
     * icon. For example, "Report.PPTX" has its last dot at index 6, so ext becomes "pptx" and the
     * PPT icon is returned. "notes." and "notes" leave ext empty and keep the generic icon.
     */
    public int getDocRes(String docTitle) {
        int resid = R.drawable.icon_doc_other;

        String ext = "";
        if (!TextUtils.isEmpty(docTitle)) {
            int index = docTitle.lastIndexOf('.');
            // index < length - 1 rejects a trailing dot, which would otherwise give substring an
            // empty extension.
            if (index > -1 && index < docTitle.length() - 1) {
                // Lowercasing with Locale.US keeps results the same on devices whose default
                // locale has special case rules, such as dotted and dotless i.
                ext = docTitle.substring(index+1).toLowerCase(Locale.US);
            }
        }
        if (!TextUtils.isEmpty(ext)) {
            if (isPpt(ext)) {
                resid = R.drawable.icon_doc_ppt;
            } else if (isPdf(ext)) {
                resid = R.drawable.icon_doc_pdf;
            } else if (isTxt(ext)) {
                resid = R.drawable.icon_doc_txt;
            } else if (isWord(ext)) {
                resid = R.drawable.icon_doc_word;
            } else if (isExcel(ext)) {
                resid = R.drawable.icon_doc_xls;
            } else if (isLink(ext)) {
                resid = R.drawable.icon_doc_link;
            } else if (isPicture(ext)) {
                // Pictures return 0, which is never a valid Android resource id, so a caller must
                // check for 0 before using the value as a drawable.
                resid = 0;
            }
        }
        return resid;
    }
    
    /**
     * Returns true when the argument equals one of the extensions the helpers below recognise,
     * ignoring case. An empty or null argument gives false.
     */
    public static boolean isSupportDoc(String docTitle) {
        if (TextUtils.isEmpty(docTitle)) return false;
        return (isTxt(docTitle) || isPdf(docTitle) || isPpt(docTitle) 
                || isWord(docTitle) || isExcel(docTitle) 
                || isLink(docTitle) || isPicture(docTitle));
    }
    
    /**
     * Each helper returns false for null or empty input, and otherwise compares the whole string
     * with equalsIgnoreCase, so "PDF" and "pdf" both match.
     */
    public static boolean isPdf(String docTitle) {
        if (TextUtils.isEmpty(docTitle)) {
            return false;
        }
        return docTitle.equalsIgnoreCase("pdf");
    }

    public static boolean isTxt(String docTitle) {
        if (TextUtils.isEmpty(docTitle)) {
            return false;
        }
        return docTitle.equalsIgnoreCase("txt");
    }

    public static boolean isPpt(String docTitle) {
        if (TextUtils.isEmpty(docTitle)) {
            return false;
        }
        return docTitle.equalsIgnoreCase("ppt") || docTitle.equalsIgnoreCase("pptx");
    }

    public static boolean isWord(String docTitle) {
        if (TextUtils.isEmpty(docTitle)) {
            return false;
        }
        return docTitle.equalsIgnoreCase("doc") || docTitle.equalsIgnoreCase("docx");
    }

    public static boolean isExcel(String docTitle) {
        if (TextUtils.isEmpty(docTitle)) {
            return false;
        }
        return docTitle.equalsIgnoreCase("xls") || docTitle.equalsIgnoreCase("xlsx");
    }

    public static boolean isLink(String docTitle) {
        if (TextUtils.isEmpty(docTitle)) {
            return false;
        }
        return docTitle.equalsIgnoreCase("html") || docTitle.equalsIgnoreCase("htm");
    }
    
    public static boolean isPicture(String docTitle) {
        if (TextUtils.isEmpty(docTitle)) {
            return false;
        }
        return (docTitle.equalsIgnoreCase("png") || docTitle.equalsIgnoreCase("jpg")
                || docTitle.equalsIgnoreCase("jpeg") || docTitle.equalsIgnoreCase("jpe")
                || docTitle.equalsIgnoreCase("gif") || docTitle.equalsIgnoreCase("bmp"));
    }

    /**
     * A null argument leaves every field unchanged. Scalar fields are assigned first, then the
     * nested sections in a fixed order: signing, signed, approver, signature. Because signature
     * runs last, its "signedNum" overwrites the count taken from "signed.num" whenever both are
     * present.
     */
    public void parseDocModel(JsonObject jsonObject) {
    	if(jsonObject == null) {
    		return;
    	}
    	docId = jsonObject.getNum("docId");
        docName = jsonObject.getString("docName");
        uploadTime = jsonObject.getNum("uploadTime");
        firstName = jsonObject.getString("firstName");
        lastName = jsonObject.getString("lastName");
        isDir = jsonObject.getBool("isDir");
        // The number read for docStatus is narrowed with an int cast. Values 0, 1 and 2 match the
        // DOC_STATUS constants above.
        docStatus = (int)jsonObject.getNum("docStatus");
        approved = jsonObject.getBool("approved");
        docSize = jsonObject.getNum("docSize");
        hide = jsonObject.getBool("hide");
        dirName = jsonObject.getString("dirName");
        docType = jsonObject.getString("docType");
        url = jsonObject.getString("url");
        thumbNailUrl1 = jsonObject.getString("thumbNailUrl1");
        thumbNailUrl2 = jsonObject.getString("thumbNailUrl2");
        roleName = jsonObject.getString("roleName");
        
        docSignUrl = jsonObject.getString("signUrl");
        JsonObject signingObj = jsonObject.getJsonObject("signing");
        if(signingObj != null) {
            signingStatus = signingObj.getString("signStatus");
            signingNum = (int)signingObj.getNum("num");
            JsonArray signerArray = signingObj.getJsonArray("user");
            if(signerArray != null && signerArray.size() > 0) {
                if(signingList == null) {
                    signingList = new ArrayList<DocumentModel.Signer>();
                }
                for(int i=0; i< signerArray.size(); i++) {
                    // Each array element is cast to JsonObject, so an element of another type
                    // throws ClassCastException partway through the loop, after earlier signers
                    // have already been added.
                    JsonObject signerObj = (JsonObject) signerArray.get(i);
                    Signer signer = new Signer();
                    signer.userId = signerObj.getNum("userId");
                    signer.firstName = signerObj.getString("firstName");
                    signer.lastName = signerObj.getString("lastName");
                    signer.roleName = signerObj.getString("roleName");
                    signer.headUrl = signerObj.getString("headUrl");
                    signingList.add(signer);
                } 
            }
        }
        
        JsonObject signedObj = jsonObject.getJsonObject("signed");
        if(signedObj != null) {
            signedStatus = signedObj.getString("signStatus");
            signedNum = (int)signedObj.getNum("num");
            JsonArray signerArray = signedObj.getJsonArray("user");
            if(signerArray != null && signerArray.size() > 0) {
                if(signedList == null) {
                    signedList = new ArrayList<DocumentModel.Signer>();
                }
                for(int i=0; i<signerArray.size(); i++) {
                    JsonObject signerObj = (JsonObject) signerArray.get(i);
                    Signer signer = new Signer();
                    signer.userId = signerObj.getNum("userId");
                    signer.firstName = signerObj.getString("firstName");
                    signer.lastName = signerObj.getString("lastName");
                    signer.roleName = signerObj.getString("roleName");
                    signer.headUrl = signerObj.getString("headUrl");
                    signedList.add(signer);
                } 
            }
        } 
        
        JsonObject approverObj = jsonObject.getJsonObject("approver");
        if(approverObj != null) {
            // A new Approver replaces any earlier one on each parse. Its roleName is not read here
            // and keeps its default value.
            approver = new Approver();
            approver.userId = approverObj.getNum("userId");
            approver.firstName = approverObj.getString("firstName");
            approver.lastName = approverObj.getString("lastName");
            approver.headUrl = approverObj.getString("headUrl");
            approver.approvedTime = approverObj.getNum("approvedTime");
        }
        
        // containsKey and the null check both guard this section, so a missing or non-object
        // "signature" value leaves signerNum, unSignedNum and signersList untouched.
        if(jsonObject.containsKey("signature")) {
            JsonObject signatureObj = jsonObject.getJsonObject("signature");
            if(signatureObj != null) {
                unSignedNum = (int)signatureObj.getNum("unSignedNum");
                // This assignment replaces the signedNum set from the "signed" section earlier in
                // this method.
                signedNum = (int)signatureObj.getNum("signedNum");
                signerNum = (int)signatureObj.getNum("signerNum");
                JsonArray signerArray = signatureObj.getJsonArray("signers");
                if(signerArray != null && signerArray.size() > 0) {
                    if(signersList == null) {
                        signersList = new ArrayList<DocumentModel.Signer>();
                    }
                    for(int i=0; i<signerArray.size(); i++) {
                        JsonObject signerObj = (JsonObject) signerArray.get(i);
                        // Signers from this section get no roleName, unlike those in signingList
                        // and signedList.
                        Signer signer = new Signer();
                        signer.userId = signerObj.getNum("userId");
                        signer.firstName = signerObj.getString("firstName");
                        signer.lastName = signerObj.getString("lastName");
                        signer.headUrl = signerObj.getString("headUrl");
                        signersList.add(signer);
                    } 
                }
            }
        }
    }
    
    /**
     * Reuses docId, url, docName and uploadTime under different JSON keys ("leadDocId", "name",
     * "createTime"). It stores the size as the string fileSize rather than the numeric docSize. A
     * null argument changes nothing.
     */
    public void parseLeadDoc(JsonObject jsonObject) {
        if(jsonObject != null) {
            docId = jsonObject.getNum("leadDocId");
            leadId = jsonObject.getNum("leadId");
            url = jsonObject.getString("url");
            docName = jsonObject.getString("name");
            uploadTime = jsonObject.getNum("createTime");
            isDelete = jsonObject.getBool("delete");
            uploadUserFirstName = jsonObject.getString("uploadUserFirstname");
            uploadUserLastName = jsonObject.getString("uploadUserLastname");
            source = (int)jsonObject.getNum("source");
            leadDocType = jsonObject.getString("fileType");
            fileSize = jsonObject.getString("fileSize");
        }
    }
    
    
    
    
    /**
     * As a non-static inner class, each Signer holds a reference to its enclosing DocumentModel.
     * Serializing a Signer therefore also writes that model, which works because DocumentModel is
     * Serializable too.
     */
    public class Signer implements Serializable {
        public long userId;
        public String firstName;
        public String lastName;
        public String roleName;
        public String headUrl;
    }
    
    public class Approver implements Serializable {
        public long userId;
        public String firstName;
        public String lastName;
        public String roleName;
        public String headUrl;
        public long approvedTime;
    }
    
}
