/*
 * Describes one group red envelope: the sender as a nested UserDetail, send and claim counts,
 * status, text and image URLs, and the list of claims, each a GroupEnvelopReceivers. send_sum and
 * send_num are ints, while the claimed total and the per-person amounts are BigDecimal.
 */
package com.easemob.easeui.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 群红包 详情
 */
public class GroupRedEnvelopDetail  implements Serializable{
    private static final long serialVersionUID = -9146806868712406124L;
    //红包数量
    public int send_sum ;
    //红包金额
    public int send_num  ;

    public int type;
    //状态
    public int status;
    //发送人
    public int giver_uid;

    public long create_time;
    // 红包ID
    public int wallet_group_id;
    public String adv_id  ;

    public UserDetail  giver ;

    //领取数量
    public int num;

    //领取总金额
    public BigDecimal money_sum;

    //红包金额   num>0  单个人领取的金额
    public BigDecimal money_each;

    // 群红包金额 num>0
    public BigDecimal user_money;
    //广告
    public String text;

    //系统广告
    public String pic_url;

    public String background_url;

    public int group_id ;
    //领取列表
    public List<GroupEnvelopReceivers> receivers;
    // 群钱包状态
    public int wallet_status ;

}
