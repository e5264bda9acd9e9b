/*
 * Models a category node as a serializable bean with its own id and name, the id and name of its
 * big category, and a sort number. A list of children of the same type lets instances form a tree.
 */
package brivetec.huashujia.www.net.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewCategory implements Serializable {
    private String direcName;

    private String bigId;
    private String bigName;

    /**
     * A boxed Byte, so it holds only -128 to 127, and it is null when unset.
     */
    private Byte sortNum;

    private String direcId;
    /**
     * Package-private with no initializer, so it is null until setChildList runs. The setter
     * stores the given list itself, so later changes to that list show through getChildList.
     */
    ArrayList<NewCategory>childList;


    public String getDirecName() {
        return direcName;
    }

    public void setDirecName(String direcName) {
        this.direcName = direcName;
    }

    public String getDirecId() {
        return direcId;
    }

    public void setDirecId(String direcId) {
        this.direcId = direcId;
    }

    /**
     * 大目录排序
     */
    public Byte getSortNum() {
        return sortNum;
    }

    /**
     * 大目录排序
     */
    public void setSortNum(Byte sortNum) {
        this.sortNum = sortNum;
    }

    public String getBigId() {
        return bigId;
    }
    public void setBigId(String bigId) {
        this.bigId = bigId;
    }


    public String getBigName() {
        return bigName;
    }

    public void setBigName(String bigName) {
        this.bigName = bigName;
    }
    public ArrayList<NewCategory> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<NewCategory> childList) {
        this.childList = childList;
    }
}
