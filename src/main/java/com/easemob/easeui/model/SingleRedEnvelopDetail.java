package com.easemob.easeui.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 红包 详情
 */
public class SingleRedEnvelopDetail   implements Serializable{
    /**
     * Changing this value breaks reading of previously serialized objects.
     */
    private static final long serialVersionUID = -6760669810379471218L;
    //红包金额
    public BigDecimal money ;
    //文本
    public String text ;
    // 0 正常 1领取 2失效
    public int status;
    //领取时间
    public long finish_time;
    //创建时间
    public long create_time;
    //发送人
    public int giver_uid  ;
    //接受人
    public int receiver_uid  ;
    /**
     * Both nested UserDetail objects are serialized along with this one.
     */
    public UserDetail giver;
    public UserDetail receiver;
    // 个人钱包ID
    public int wallet_person_id ;



}
