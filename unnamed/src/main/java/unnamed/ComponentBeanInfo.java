package unnamed;

import java.beans.SimpleBeanInfo;

/**
 * This class defines the BeanInfo for this bean
 */
public class ComponentBeanInfo extends SimpleBeanInfo {
}
