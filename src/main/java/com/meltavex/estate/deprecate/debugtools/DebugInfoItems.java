/*
 * Base for lists of DebugInfoItem that can be filled from an XML file at filePath. loadCategory
 * opens the file only while inputStream is null and streams it through XmlPullReader. It appends
 * every item inside a category element whose first attribute equals the requested name. The stream
 * stays open after parsing; closeInputStream closes it and clears the field, and that must happen
 * before another loadCategory can read the file again. filePath must be set before loadCategory,
 * since new File(null) throws.
 */
package com.meltavex.estate.deprecate.debugtools;

import com.meltavex.estate.utils.XmlPullReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class DebugInfoItems {
    /**
     * A non-null value marks the file as already opened, and loadCategory does nothing while it is
     * set.
     */
    protected InputStream inputStream;
    protected String filePath;
    private String queryCategory;
    private String categoryName;
    private DebugInfoItem currentItem;
    private boolean inCategory;
    /**
     * Set to items.size() when the matched category closes, so it equals the item count once that
     * category has been read.
     */
    protected int categoryStartIndex;
    protected ArrayList<DebugInfoItem> items = new ArrayList<DebugInfoItem>();



    public void clearItems(){
        items.clear();
    }

    public ArrayList<DebugInfoItem> getItems() {
        return items;
    }

    /**
     * Returns true whenever the file exists and no stream is open, even if the category is absent
     * or parsing fails. It returns false otherwise: a second call without closeInputStream returns
     * false and leaves items unchanged.
     */
    public boolean loadCategory(String category) {
        queryCategory = category;
        boolean found = false;
        File file = new File(filePath);
        if (file.exists() && inputStream == null) {
            try {
                // If opening fails, the error is printed and inputStream stays null when the
                // reader is built below.
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            XmlPullReader.XmlReaderListener xmlReaderListener = new XmlPullReader.XmlReaderListener() {
                @Override
                public void onStartDocument() {

                }

                @Override
                public void onEndDocument() {

                }

                @Override
                public void onStartTag(XmlPullParser parser) {
                    String currentTag = parser.getName();
                    if (currentTag.equals("category")) {

                        // Attributes are read by position: index 0 is compared with the query and
                        // index 1 becomes categoryName, so their order in the XML matters.
                        String category = parser.getAttributeValue(0);
                        if (category.equals(queryCategory)) {
                            categoryName = parser.getAttributeValue(1);
                            inCategory = true;
                        }
                    }
                    // Inside the matched category, an item start creates currentItem, and tag and
                    // content fill it, so both must appear after their item's start tag.
                    if (inCategory) {
                        if (currentTag.equals("item")) {
                            currentItem = new DebugInfoItem();
                        }
                        if (currentTag.equals("tag")) {
                            try {
                                // nextText reads the element's text and moves the parser to its
                                // end tag.
                                currentItem.setTag(parser.nextText());
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (currentTag.equals("content")) {
                            try {
                                String content = parser.nextText();
                                currentItem.putValue(DebugInfoItem.KEY.COMMENT, content);
                                // Items read from XML are always COMMON; nothing here sets TALK
                                // values.
                                currentItem.setType(DebugInfoItem.TYPE.COMMON);
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                }

                @Override
                public boolean onEndTag(XmlPullParser parser) {
                    String currentTag = parser.getName();
                    // True is returned only when the matched category closes; every other end tag
                    // returns false.
                    if (currentTag.equals("category")) {
                        if (inCategory) {
                            inCategory = false;
                            categoryStartIndex = items.size();
                            return true;
                        }
                    } else if (parser.getName().equals("item")) {
                        if (inCategory) {
                            // An item is appended only at its closing tag, in document order.
                            items.add(currentItem);
                            currentItem = null;
                        }
                    }
                    return false;
                }
            };

            XmlPullReader xmlPullParser = new XmlPullReader(inputStream, xmlReaderListener);
            try {
                xmlPullParser.parse();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            found = true;
        }
        return found;
    }
    public void closeInputStream(){
        if (inputStream != null){
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clearing the field lets the next loadCategory open the file again.
            inputStream = null;
        }
    }
}
