/*
 * Spring Boot entry point that also loads clmt-boot.properties from the classpath into the
 * environment and provides one DataSource bean backed by an in-memory H2 database.
 */
package meldevex.example.springboot;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;

/**
 * Example host: a Spring Boot application that serves templets through ClmtAutoConfig
 * (meldevex.config-file and meldevex.controller=true in clmt-boot.properties).
 */
@SpringBootApplication
@PropertySource("classpath:meldevex/example/springboot/clmt-boot.properties")
public class ClmtBootApplication {

	@Bean
	public DataSource dataSource() {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive until the JVM exits instead
		// of dropping it when its last connection closes.
		ds.setURL("jdbc:h2:mem:clmt_boot;DB_CLOSE_DELAY=-1");
		return ds;
	}

	public static void main(String[] args) {
		SpringApplication.run(ClmtBootApplication.class, args);
	}

}
