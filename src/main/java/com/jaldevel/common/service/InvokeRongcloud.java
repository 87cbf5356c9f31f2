/*
 * Sends a request object to a remote server as JSON and wraps the reply in a RongCloudResult. post
 * flattens the input into a key-sorted map with objectToMap, serializes it, posts it to the
 * configured base address plus the given path, and maps the returned status code and data. I/O
 * failures come back as a result with code "201" and every other exception as code "500", so post
 * itself does not throw.
 */
package com.jaldevel.common.service;

import com.alibaba.dubbo.common.json.JSON;
import com.jaldevel.common.HttpPoolClient;
import com.jaldevel.common.vo.RongCloudResult;
import com.jaldevel.heart.json.JsonUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.frogsing.exception.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class InvokeRongcloud {
	
	@Value("${rongcloud.server}")
	private String rongcloud_server;

	private static final Logger logger = LoggerFactory.getLogger(InvokeRongcloud.class);

	/**
	 * Builds a TreeMap, so the JSON keys come out in alphabetical order, from every declared field
	 * up the class hierarchy, read through its public getter; any reflection failure becomes a
	 * ServiceException.
	 */
	private Map<String, Object> objectToMap(Object input){		
		try{
			Map<String, Object> map = new TreeMap<String, Object>();
			List<Field> fields = new ArrayList<Field>();	
			Class<?> tempClass = input.getClass();
			// Only an object whose class is exactly java.util.HashMap is passed through unchanged;
			// a TreeMap or a HashMap subclass is reflected like a bean.
			if (tempClass.getName().equals("java.util.HashMap"))
			  return (Map<String, Object>) input;
			while (tempClass != null && !tempClass.getName().toLowerCase().equals("java.lang.object")) {// 当父类为null的时候说明到达了最上层的父类(Object类).
				fields.addAll(Arrays.asList(tempClass.getDeclaredFields()));
				tempClass = tempClass.getSuperclass();
			}
			for (Field field : fields) { //遍历属性 
				String fieldName = field.getName(); //获取属性名称 			
				String FieldName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1); //将属性的首字符大写，方便构造get，set方法 			
				// A serialVersionUID field capitalizes to this name and has no getter, so it is
				// skipped.
				if (FieldName.equals("SerialVersionUID")){
					continue;
				}
				// getMethod finds only public getters, so a field without a public getX throws
				// here and ends the whole conversion.
				Method m = input.getClass().getMethod("get" + FieldName);//获得方法 			
				Object value = null;
				// Only String fields are read; for example an Integer age field is still sent, but
				// as age "".
				if(field.getType().getName().equals(String.class.getName())){
					value = m.invoke(input); //调用getter方法获取属性值 	
				}
				map.put(fieldName,value==null?"":value);
			}
			return map;
		}catch(Exception e){
			logger.error("{}",e);
			throw new ServiceException("接口字段封装错误");
		}
	}

	public RongCloudResult post(String ctx ,Object input){			
			try {	
				Map<String, Object> reqMap = objectToMap(input);		
				String jsonReq = JsonUtils.Object2Json(reqMap);
				logger.info("(admin-->server)请求："+ctx+"  "+jsonReq);
				Map<String, Object> response = HttpPoolClient.post(rongcloud_server+ctx,jsonReq);			
				logger.info("(server-->admin)响应："+response.toString());	
				// The status code must equal the String "200"; any other value, including a
				// non-String 200, takes the error branch.
				if(response.get("statusCode").equals("200")){
					return RongCloudResult.success("success",JSON.parse(String.valueOf(response.get("data")),Map.class));
				}else{
					return RongCloudResult.error(response.get("statusCode").toString(),response.get("data").toString());
				}
			}catch(IOException e){
				logger.error("网络异常",e);
				return new RongCloudResult(){{
					this.setCode("201");
				}};
			}catch (Exception e) {
				logger.error("异常",e);
				return new RongCloudResult(){{
					this.setCode("500");
				}};
			}
		
	}

	  
}
