/*
 * Group header for the document list: the title goes to GroupBase, and the integer document type
 * is converted once, at construction, through DocGroupType.getDocType so that getGroupType can
 * return it.
 */
package com.meltavex.estate.android.transaction.document;

import com.meltavex.estate.android.widget.swipetodelete.GroupBase;

public class DocumentTitle extends GroupBase{
    
    DocGroupType groupType;

    DocumentTitle(int docType, String title) {
        super(title);   
        groupType = DocGroupType.getDocType(docType);
    }

    DocumentTitle(int docType,String title, boolean isSelected) {
        super(title, isSelected);
        groupType = DocGroupType.getDocType(docType);
    }
    
    public DocGroupType getGroupType() {
        return groupType;
    }
    
}
