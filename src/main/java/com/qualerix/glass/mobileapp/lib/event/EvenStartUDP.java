/*
 * An event with no data: its class alone is the message.
 */
package com.qualerix.glass.mobileapp.lib.event;

import com.qualerix.glass.mobileapp.lib.entity.bean.BaseBean;

public class EvenStartUDP extends BaseBean {
}
