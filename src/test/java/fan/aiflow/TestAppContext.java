package fan.aiflow;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The one TestApp context that every Spring test shares: two contexts would split the messages of
 * a consumer group between them.
 */
@SpringBootTest(classes = TestApp.class)
public abstract class TestAppContext {

    @DynamicPropertySource
    static void names(DynamicPropertyRegistry registry) {
        registry.add("test.topic", () -> "t" + TestApp.RUN);
        registry.add("test.group", () -> "g" + TestApp.RUN);
    }
}
