package com.meltavex.estate.android.people.lead.detail.virtualsms;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.people.lead.detail.model.VirtualMsgChatInfo;
import com.meltavex.estate.deprecate.dao.DAOFactory;
import com.meltavex.estate.deprecate.dao.NotFoundDAOException;
import com.meltavex.estate.deprecate.dao.VirtualMessageDao;

/**
 * 在后台线程中插入一条本地会话记录
 */
class VirtualMsgUtils$8 implements Runnable {
    VirtualMsgChatInfo chatInfo;

    @Override
    public void run() {
        try {
            VirtualMessageDao dao = (VirtualMessageDao) DAOFactory.getInstance()
                    .getDAO(DAOFactory.DAOTYPE.VIRTUALMESSAGE);
            // Inserts one record. A missing DAO only prints a stack trace, so the caller gets no
            // sign the insert failed.
            dao.insertVSMS(chatInfo, EstateApplication.getContext());
        } catch (NotFoundDAOException e) {
            e.printStackTrace();
        }
    }
}
