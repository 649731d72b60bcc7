/*
 * Holds the list of class-and-method pairs read from the privacy JSON, exposed through a plain
 * getter and setter.
 */
package top.bdz.buduozhuan.model;

import java.util.List;

/**
 * @Description: assets/privacy/privacy.json：需要检查的隐私方法
 */
public class Privacy {

    private List<PrivacyMethods> methods;

    public List<PrivacyMethods> getMethods() {
        return methods;
    }

    public void setMethods(List<PrivacyMethods> methods) {
        this.methods = methods;
    }
}
