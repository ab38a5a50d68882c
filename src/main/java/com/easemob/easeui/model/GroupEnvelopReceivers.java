/*
 * Records one claim on a group red envelope: the giver and receiver IDs, names and photos, the
 * claim time, and three amounts held as BigDecimal so their decimal values stay exact.
 */
package com.easemob.easeui.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 红包领取人情况
 */
public class GroupEnvelopReceivers implements Serializable {
    private static final long serialVersionUID = 2412079535998334941L;
    public int id;
    public int wallet_person_id;
    public int giver_uid;
    public int receiver_uid;
    public BigDecimal money_sum;
    public BigDecimal money;
    public BigDecimal money_wallet;
    public long receive_time;
    public int  type ;
    public String receiver_name;
    public String receiver_photo;
    public String giver_name;
    public String giver_photo;
    public String receive_code;
    public int wallet_group_id ;
}
