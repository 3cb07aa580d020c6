package com.mirotix;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.support.http.StatViewServlet;
import com.mirotix.utils.DBHelper;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.embedded.ServletRegistrationBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

@org.springframework.boot.autoconfigure.SpringBootApplication(scanBasePackages = "com.mirotix.timetable")
@Import(DBHelper.class)
public class SpringBootApplication  {

	/**
	 * 数据连接池
	 */
	@Bean(initMethod="init",destroyMethod="close")
	@ConfigurationProperties(prefix="druid.datasource")
	public DataSource dataSource() {
	    // Spring copies the druid.datasource.* properties onto this empty pool, then calls init
	    // once binding is done and close when the context shuts down.
	    return new DruidDataSource();
	}
	
	/**
	 * 数据连接池监控页面，只对 druid.stat-view.allow 列出的地址开放
	 */
	@Bean
	public ServletRegistrationBean statViewServlet(@Value("${druid.stat-view.allow}") String allow) {
		ServletRegistrationBean registration = 
				new ServletRegistrationBean(new StatViewServlet(),"/druid/*");
		// The druid.stat-view.allow placeholder has no default, so startup fails if the property
		// is not set.
		registration.addInitParameter("allow", allow);
		return registration;
	}
	       
    public static void main(String[] args) {
        // The application is built from this class so that its annotations drive component
        // scanning and its two bean methods.
        SpringApplication springboot = new SpringApplication(SpringBootApplication.class);
        springboot.run(args);
    }
}
