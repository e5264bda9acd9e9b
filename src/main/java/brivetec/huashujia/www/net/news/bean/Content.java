/*
 * Holds one content record as a plain serializable bean. It carries an id, names, raw and
 * formatted update times, sort and type numbers, short and detailed content, a use flag and a
 * visibility flag. Callers fill it through setters and read it through getters. No method checks
 * or derives a value, and toString dumps every field for logging.
 */
package brivetec.huashujia.www.net.news.bean;

import java.io.Serializable;

/**
 * Because the class is Serializable, any field added here must be of a serializable type, or
 * serializing an instance will throw NotSerializableException.
 */
public class Content implements Serializable{
    /**
     * The Integer fields are boxed and stay null until set, so unboxing a getter such as getId()
     * into an int throws NullPointerException when no value was stored.
     */
    private Integer id;

    private String jokeName;

    /**
     * updateTime and updateTimeStr are independent strings, and neither setter touches the other,
     * so keeping them in agreement is up to the caller.
     */
    private String updateTime;

    private String updateTimeStr;

    private Integer jokeSort;

    private String direcId;

    private Integer jokeType;

    private String jokeContent;

    private String jokeContentDetail;

    private String jokeId;

    private Integer useFlag;

    private String direcName;

    /**
     * Unlike the other fields, show has a default value of true for new instances and changes only
     * through setShow.
     */
    private boolean show = true;//是否可见默认可见

    public boolean isShow() {
        return show;
    }

    public String getJokeContentDetail() {
        return jokeContentDetail;
    }

    public void setJokeContentDetail(String jokeContentDetail) {
        this.jokeContentDetail = jokeContentDetail;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getDirecName() {
        return direcName;
    }

    public void setDirecName(String direcName) {
        this.direcName = direcName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getJokeName() {
        return jokeName;
    }

    public void setJokeName(String jokeName) {
        this.jokeName = jokeName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getJokeSort() {
        return jokeSort;
    }

    public void setJokeSort(Integer jokeSort) {
        this.jokeSort = jokeSort;
    }

    public String getDirecId() {
        return direcId;
    }

    public void setDirecId(String direcId) {
        this.direcId = direcId;
    }

    public Integer getJokeType() {
        return jokeType;
    }

    public void setJokeType(Integer jokeType) {
        this.jokeType = jokeType;
    }

    public String getJokeContent() {
        return jokeContent;
    }

    public void setJokeContent(String jokeContent) {
        this.jokeContent = jokeContent;
    }

    public String getJokeId() {
        return jokeId;
    }

    public void setJokeId(String jokeId) {
        this.jokeId = jokeId;
    }

    public Integer getUseFlag() {
        return useFlag;
    }

    public void setUseFlag(Integer useFlag) {
        this.useFlag = useFlag;
    }

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    @Override
    public String toString() {
        // Null fields print as null. String fields are wrapped in single quotes and numbers are
        // not, for example id=5, jokeName='a'.
        return "Content{" +
                "id=" + id +
                ", jokeName='" + jokeName + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", updateTimeStr='" + updateTimeStr + '\'' +
                ", jokeSort=" + jokeSort +
                ", direcId='" + direcId + '\'' +
                ", jokeType=" + jokeType +
                ", jokeContent='" + jokeContent + '\'' +
                ", jokeContentDetail='" + jokeContentDetail + '\'' +
                ", jokeId='" + jokeId + '\'' +
                ", useFlag=" + useFlag +
                ", direcName='" + direcName + '\'' +
                ", show=" + show +
                '}';
    }
}
