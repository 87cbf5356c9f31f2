/*
 * Wraps user operations of the RongCloud user API. Each method fills a parameter map and posts it
 * through InvokeRongcloud to an endpoint constant from RongCloudCtx, returning the RongCloudResult
 * as it comes. resetPassword and register chain several calls: send a code, verify it with a fixed
 * code value, take verification_token from the verify result, then post the final request with
 * that token. A failed step ends the chain with an error result and skips the remaining calls.
 */
package com.jaldevel.users.service;

import com.jaldevel.common.RongCloudCtx;
import com.jaldevel.common.service.InvokeRongcloud;
import com.jaldevel.common.vo.RongCloudResult;
import com.jaldevel.po.Users;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RcUsersService {
    private static final Logger logger = LoggerFactory.getLogger(RcUsersService.class);


    @Autowired
    InvokeRongcloud invokeRongcloud;

    /**
     * 给用户发送验证码
     * @param phone
     * @return
     */
    public RongCloudResult sendCode(String phone){
        Map<String,Object> m =new HashMap<>();
        // Every phone-based call sends region 86 together with the number.
        m.put("region",86);
        m.put("phone",phone);
        return invokeRongcloud.post(RongCloudCtx.user_send_code,m);
    }

    public RongCloudResult verifyCode(String phone,String code){
        Map<String,Object> m =new HashMap<>();
        m.put("code",code);
        m.put("region",86);
        m.put("phone",phone);
        return invokeRongcloud.post(RongCloudCtx.user_verify_code,m);
    }

    /**
     * 用户手机号是否可用
     * @param phone
     * @return
     */
    public RongCloudResult checkPhoneAvailable(String phone){
        Map<String,Object> m =new HashMap<>();
        m.put("phone",phone);
        m.put("region",86);
        return invokeRongcloud.post(RongCloudCtx.user_check_phone_available,m);
    }

    public RongCloudResult resetPassword (String phone,String password){
        RongCloudResult sendCodeResult = sendCode(phone);
        if (!sendCodeResult.isSuccess()){
            return RongCloudResult.error("-1","手机验证码发送失败");
        }
        // Verification uses the literal code 9999, not a code entered by the user.
        RongCloudResult verifyCode = verifyCode(phone, "9999");
        if (!verifyCode.isSuccess()){
            return RongCloudResult.error("-1","手机验证码发送失败");
        }
        // The token is read from data.result.verification_token. Concatenating with an empty
        // string turns a missing token into the text null instead of throwing.
        String verificationToken = ((Map) verifyCode.getData().get("result")).get("verification_token")+"";

        Map<String,Object> m =new HashMap<>();
        m.put("verification_token",verificationToken);
        m.put("password",password);
        return invokeRongcloud.post(RongCloudCtx.user_reset_password,m);
    }

    public RongCloudResult register(Users u) {

        RongCloudResult checkPhoneAvailable = checkPhoneAvailable(u.getPhone());
        // When the availability check fails, the phone is reported as already existing only if
        // data.result is true and data.message contains existed. Every other failure is reported
        // as unsupported.
        if (!checkPhoneAvailable.isSuccess()){
            if (checkPhoneAvailable.getData()!=null && (boolean)checkPhoneAvailable.getData().get("result")==true){
                if (checkPhoneAvailable.getData().get("message").toString().contains("existed")){
                    //手机号已存在
                    return RongCloudResult.error("-1","手机号已存在");
                }else{
                    //提示手机号不支持
                    return RongCloudResult.error("-1","手机号不支持");
                }
            }else{
                //提示手机号不支持
                return RongCloudResult.error("-1","手机号不支持");
            }
        }
        RongCloudResult sendCodeResult = sendCode(u.getPhone());
        if (!sendCodeResult.isSuccess()){
            return RongCloudResult.error("-1","手机验证码发送失败");
        }
        RongCloudResult verifyCode = verifyCode(u.getPhone(), "9999");
        if (!verifyCode.isSuccess()){
            return RongCloudResult.error("-1","手机验证码发送失败");
        }
        String verificationToken = ((Map) verifyCode.getData().get("result")).get("verification_token")+"";

        Map<String,Object> m =new HashMap<>();
        m.put("nickname",u.getNickname());
        // The password sent for registration is taken from the passwordSalt field of Users.
        m.put("password",u.getPasswordSalt());
        m.put("verification_token",verificationToken);

        return invokeRongcloud.post(RongCloudCtx.user_register,m);

    }
    //刷新人员缓存
    public RongCloudResult clearCache(){
        // Posts an empty parameter map to the clear_cache endpoint. GroupService and UsersService
        // call this after changing groups, members or users.
        logger.info("clearCache....");
        Map<String,Object> m =new HashMap<>();
        return invokeRongcloud.post(RongCloudCtx.clear_cache,m);
    }
}
