package com.jaldevel;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Spring 启动配置: 扫描 com.jaldevel 并读取 application.properties
 */
@Configuration
@ComponentScan("com.jaldevel")
@PropertySource(value = "classpath:application.properties", encoding = "UTF-8")
public class AppConfig {
}
