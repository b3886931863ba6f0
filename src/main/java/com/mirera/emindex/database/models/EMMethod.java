/*
 * Row model for the EMMethod table, with id, title and type plus a lazily loaded list of
 * EMMethodText rows. getMethodTexts runs one query, matching methodId to this id and type to this
 * type. It then keeps that list until setMethodTexts replaces it.
 */
package com.mirera.emindex.database.models;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

public class EMMethod extends BaseModel {

    private String id;

    private String title;

    private int type;

    /**
     * Not mapped by the adapter; getMethodTexts fills it on demand.
     */
    private List<EMMethodText> methodTexts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<EMMethodText> getMethodTexts() {
        // Null means not loaded yet, and passing null to setMethodTexts makes the next call query
        // again. Later changes to id or type do not refresh a list that is already loaded.
        if(methodTexts == null) {
            methodTexts = new Select().from(EMMethodText.class)
                    .where(Condition.column("methodId").is(id))
                    .and(Condition.column("type").eq(type))
                    .queryList();
        }
        return methodTexts;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMethodTexts(List<EMMethodText> methodTexts) {
        this.methodTexts = methodTexts;
    }
}
