/*
 * Plain bean that pairs a class name with a method name, each with a getter and setter; Privacy
 * holds a list of these.
 */
package top.bdz.buduozhuan.model;

/**
 * @Description: 一个隐私方法：类名与方法名
 */
public class PrivacyMethods {

    private String className;

    private String method;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
