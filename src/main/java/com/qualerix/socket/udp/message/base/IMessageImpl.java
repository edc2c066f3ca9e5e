/*
 * Base message that writes itself as JSON bytes and leaves parsing of incoming bytes to
 * subclasses.
 */
package com.qualerix.socket.udp.message.base;

import com.alibaba.fastjson.JSON;
import com.qualerix.socket.common.core.utils.Logger;

public abstract class IMessageImpl implements IMessage{

    /**
     * Runs parseMessage from the superclass constructor, so subclass field initializers run
     * afterwards and can overwrite the values it set.
     */
    public IMessageImpl(byte[] data) {
        parseMessage(data);
    }

    protected IMessageImpl() {
    }

    @Override
    public byte[] toData() {
        return JSON.toJSONBytes(this);
    }

    /**
     * data --> object
     */
    protected abstract void parseMessage(byte []data);


    protected <T extends IMessageImpl> T fromData(Class<T> clazz, byte [] data){
        try {
            return JSON.parseObject(data, clazz);
        }
        catch (Exception e){
            Logger.e(" parse data error!");
            return null;
        }
    }
}
