/*
 * Declares an enum with no constants, so it has no instances.
 */
package fan.aiflow.client.open.bean.enums;

public enum AvroSchemaType {
    ;
}
