/*
 * Turns a JSON reply that carries QR-code payment data into a QRCode object. It also records
 * whether the reply passed SignUtil.isSign and whether its Time passed TimeUtil.isTimeCorrect.
 * Callers read the public fields and the two flags. parseJson never throws and returns null
 * instead.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class QRCode implements Serializable {

    private static final long serialVersionUID = -1305476978237129768L;

    public String return_status;
    public String return_char;
    public String terminal_id;
    public String merchant_id;
    public String out_trade_no;
    public String qrcode;
    public String qrcodeAddress;
    public String time;
    public String transaction_amount;
    public String payType;
    public String retrieval_reference_number;

    //for verify
    public boolean isTimeCorrect = false;
    /**
     * Both flags stay false unless parseJson sets them from the reply.
     */
    public boolean isSign = false;

    /**
     * Any required key that is missing makes getString throw, and the catch turns that into a null
     * result for the whole parse. When Return_Status is not "00", only Return_Char and Time are
     * read and the QR and merchant fields stay null.
     */
    public static QRCode parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            QRCode qrCode = new QRCode();
            qrCode.isSign = SignUtil.isSign(jsonObject);
            qrCode.return_status = jsonObject.getString("Return_Status");
            if (!"00".equals(qrCode.return_status)){
                qrCode.return_char = jsonObject.getString("Return_Char");
            }else {
                qrCode.terminal_id = jsonObject.getString("Terminal_ID"); // 終端機號碼
                qrCode.merchant_id = jsonObject.getString("Merchant_ID"); // 特約商店代號
                qrCode.transaction_amount = jsonObject.getString("Transaction_Amount"); //交易金額
                qrCode.out_trade_no = jsonObject.getString("Out_trade_no"); // 商家交易編號
                qrCode.payType = jsonObject.getString("PayType");  // 支付型態
                qrCode.retrieval_reference_number = jsonObject.getString("Retrieval_Reference_Number"); // 定義交易號末9碼

                qrCode.qrcode = jsonObject.getString("QR_code"); // QR_code內容
                qrCode.qrcodeAddress = jsonObject.getString("QR_code_address"); // QR_code影像為網址
            }

            //all return status has
            qrCode.time = jsonObject.getString("Time");

            qrCode.isTimeCorrect = TimeUtil.isTimeCorrect(qrCode.time);

            return qrCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
