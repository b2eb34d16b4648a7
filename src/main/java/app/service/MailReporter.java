/*
 * Builds a crash-report MailMessage with a fixed SMTP host, port 587, login and sender, addressed
 * to the given address with the report text as body; sendCrashReport passes that message to
 * MailSender.
 */
package app.service;

public class MailReporter {
    public static MailMessage buildReportMail(String emailAddress, String message) {
        MailMessage mail = new MailMessage();
        mail.setHost("smtp.qq.com");
        mail.setPort("587");
        mail.setAuth(true);
        mail.setUsername("crash-report@mail.example");
        mail.setPassword("YOUR_SMTP_PASSWORD");
        mail.setFrom("crash-report@mail.example");
        mail.setTo(emailAddress);
        mail.setSubject("Android异常报告");
        mail.setBody(message);
        return mail;
    }

    public static void sendCrashReport(String emailAddress, String message) {
        MailMessage mail = buildReportMail(emailAddress, message);

        new MailSender().send(mail);
    }
}
